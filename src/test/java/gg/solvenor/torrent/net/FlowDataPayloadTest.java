/*
 * Unit tests of the flow payload's codec and its byte packing. They check a round trip through a
 * buffer and its byte order, the nibble layout of positions, angles packed into 256 steps, and
 * forces that keep their kind while the intensity is clamped.
 */
package gg.solvenor.torrent.net;

import static gg.solvenor.torrent.net.FlowDataPayload.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import net.minecraft.class_9129;
import org.junit.jupiter.api.Test;

class FlowDataPayloadTest {

    @Test
    void codecRoundTripKeepsWireOrder() {
        byte[] entries = {0x3A, -7, 127, -128, 0};
        class_9129 buf = new class_9129();
        CODEC.encode(buf, new FlowDataPayload(-3, -70000, entries));
        byte[] wire = buf.toByteArray();
        // -3 written as a four-byte big-endian int is FF FF FF FD, which read as signed bytes is
        // -1, -1, -1, -3.
        assertArrayEquals(new byte[] {-1, -1, -1, -3}, Arrays.copyOf(wire, 4), "chunkX first");
        FlowDataPayload back = CODEC.decode(new class_9129(wire));
        assertEquals(-3, back.chunkX(), "chunkX");
        assertEquals(-70000, back.chunkZ(), "chunkZ");
        assertArrayEquals(entries, back.entries(), "entries");
    }

    @Test
    void localPositionSurvivesSignBit() {
        byte corner = packPos(15, 15);
        assertEquals(15, localX(corner), "x of 15,15");
        assertEquals(15, localZ(corner), "z of 15,15");
        // 0x3A is 58 = 3 << 4 | 10, so x sits in the high nibble and z in the low one. (15, 15)
        // packs to 0xFF, which is -1 as a signed byte, so unpacking must not carry the sign.
        assertEquals(0x3A, packPos(3, 10), "layout");
        assertEquals(3, localX(packPos(3, 10)), "x of 3,10");
        assertEquals(10, localZ(packPos(3, 10)), "z of 3,10");
    }

    @Test
    void angleRoundTripsWithinOneStep() {
        double step = 2 * Math.PI / 256;
        double[][] dirs = {{1, 0}, {0, 1}, {1, 1}, {-1, -0.3}, {0, -1}, {0.2, -5}};
        for (double[] d : dirs) {
            // IEEEremainder wraps the difference into [-π, π], so two angles on either side of ±π
            // still count as close.
            double err = Math.IEEEremainder(unpackAngle(packAngle(d[0], d[1])) - Math.atan2(d[1], d[0]), 2 * Math.PI);
            assertTrue(Math.abs(err) <= step, "angle " + Arrays.toString(d));
        }
        // atan2 gives π for (-1, 0). That packs to step 0, and step 0 unpacks to -π, which is the
        // same direction.
        assertEquals(0, packAngle(-1, 0), "PI wraps");
        assertEquals(-Math.PI, unpackAngle(packAngle(-1, 0)), 1e-12, "PI reads as -PI");
    }

    @Test
    void forceClampsIntensityAndKeepsKind() {
        // The kind must come back unchanged even when the intensity is out of range on either
        // side.
        byte high = packForce(2, 1.7);
        assertEquals(2, kindOf(high), "kind above 1");
        assertEquals(1.0, intensityOf(high), 1e-12, "clamped to 1");
        byte low = packForce(1, -0.4);
        assertEquals(1, kindOf(low), "kind below 0");
        assertEquals(0.0, intensityOf(low), 1e-12, "clamped to 0");
        byte mid = packForce(3, 0.5);
        assertEquals(3, kindOf(mid), "kind 3");
        assertEquals(0.5, intensityOf(mid), 1.0 / 63, "intensity");
    }
}
