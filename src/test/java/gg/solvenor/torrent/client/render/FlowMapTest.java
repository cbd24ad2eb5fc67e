/*
 * Fills FlowMap with two hand-built payloads, one for chunk (-1,-1) and one for chunk (2,3), then
 * reads columns back by world coordinates. Each entry is three bytes: packed local position,
 * packed flow direction, and packed kind with intensity. It also checks that unknown chunks,
 * zero-intensity entries and trailing partial entries read as no flow.
 */
package gg.solvenor.torrent.client.render;

import static gg.solvenor.torrent.net.FlowDataPayload.*;
import static org.junit.jupiter.api.Assertions.*;

import gg.solvenor.torrent.net.FlowDataPayload;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FlowMapTest {

    @BeforeEach
    void setUp() {
        // FlowMap is static, so it is cleared before each test to keep earlier payloads out.
        FlowMap.clear();
        // Chunk (-1,-1) spans x and z -16 to -1: local (15,0) is world (-1,-16), with direction
        // (0,1) read back as π/2 and kind 3 at full intensity; local (0,15) is world (-16,-1) at
        // zero intensity; the last two bytes, local (2,5) or world (-14,-11), are an incomplete
        // entry.
        FlowMap.accept(new FlowDataPayload(-1, -1, new byte[] {
                packPos(15, 0), packAngle(0, 1), packForce(3, 1.0),
                packPos(0, 15), packAngle(1, 0), packForce(3, 0.0),
                packPos(2, 5), 9}));
        // Local (4,7) of chunk (2,3) is world (36,55); the intensity check allows 1/63 of
        // rounding.
        FlowMap.accept(new FlowDataPayload(2, 3, new byte[] {
                packPos(4, 7), packAngle(1, 0), packForce(1, 0.5)}));
    }

    @Test
    void readsColumnsAtNegativeAndPositiveCoordinates() {
        assertEquals(Math.PI / 2, FlowMap.angleAt(-1, -16), 1e-9, "negative angle");
        assertEquals(1.0, FlowMap.intensityAt(-1, -16), 1e-9, "negative intensity");
        assertTrue(FlowMap.isFall(-1, -16), "negative fall");
        assertEquals(0.0, FlowMap.angleAt(36, 55), 1e-9, "positive angle");
        assertEquals(0.5, FlowMap.intensityAt(36, 55), 1.0 / 63, "positive intensity");
        assertFalse(FlowMap.isFall(36, 55), "kind 1 is no fall");
    }

    @Test
    void missingOrZeroColumnsReadAsNoFlow() {
        // (48,32) lies in chunk (3,2) and (-1,0) in chunk (-1,0), neither of which was sent.
        assertTrue(Double.isNaN(FlowMap.angleAt(48, 32)), "unknown chunk angle");
        assertEquals(0.0, FlowMap.intensityAt(48, 32), "unknown chunk intensity");
        assertFalse(FlowMap.isFall(48, 32), "unknown chunk fall");
        assertTrue(Double.isNaN(FlowMap.angleAt(-1, 0)), "chunk -1,0 unknown");
        assertTrue(Double.isNaN(FlowMap.angleAt(-16, -1)), "zero intensity angle");
        assertFalse(FlowMap.isFall(-16, -1), "zero intensity fall");
        assertTrue(Double.isNaN(FlowMap.angleAt(-14, -11)), "partial entry");
    }
}
