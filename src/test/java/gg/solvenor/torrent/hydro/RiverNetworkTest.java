/*
 * Checks RiverNetwork on synthetic terrain with seed 42, sea level 63 and cell size 100, over
 * cells -3..12 by -6..6. Along every downstream link the water never rises. Each cell's pieces
 * chain end to end at matching levels and finish at the downstream node's level, which is 63 at
 * the sea. The middle of each piece samples as channel flowing from a to b. The same seed gives
 * the same pieces.
 */
package gg.solvenor.torrent.hydro;

import static org.junit.jupiter.api.Assertions.*;

import gg.solvenor.torrent.hydro.RiverNetwork.Piece;
import java.util.List;
import org.junit.jupiter.api.Test;

class RiverNetworkTest {

    /**
     * Ground rises one block every 22 blocks of x, plus a wave of up to ±10: at (0,0) it is 56 +
     * 400 / 22 = 56 + 18 = 74, while near x = -400 it falls to about 56, under the sea, so some
     * rivers reach a mouth.
     */
    private static final TerrainSampler LAND =
            (x, z) -> 56 + (x + 400) / 22 + (int) (10 * Math.sin(x / 70.0) * Math.cos(z / 90.0));
    private final RiverNetwork net = new RiverNetwork(42L, 63, 100, LAND);

    @Test
    void waterNeverRisesDownstream() {
        for (int cx = -3; cx <= 12; cx++) {
            for (int cz = -6; cz <= 6; cz++) {
                long cell = HydroMath.pack(cx, cz);
                long down = net.downstreamOf(cell);
                // Long.MIN_VALUE marks a cell with no downstream neighbour.
                if (down != Long.MIN_VALUE) {
                    assertTrue(net.waterOf(down) <= net.waterOf(cell), "uphill at " + cx + "," + cz);
                }
            }
        }
    }

    @Test
    void piecesJoinAndEndAtDownstreamLevel() {
        int mouths = 0;
        for (int cx = -3; cx <= 12; cx++) {
            for (int cz = -6; cz <= 6; cz++) {
                long down = net.downstreamOf(HydroMath.pack(cx, cz));
                if (down == Long.MIN_VALUE) continue;
                double ex = net.nodeX(down), ez = net.nodeZ(down);
                Piece last = null;
                for (Piece p : net.piecesOf(HydroMath.pack(cx, cz))) {
                    assertTrue(p.aw() >= p.bw(), "water rises along a piece");
                    boolean point = p.ax() == p.bx() && p.az() == p.bz();
                    if (point || last != null && last.bx() == ex && last.bz() == ez) continue;
                    if (last != null) {
                        assertEquals(last.bw(), p.aw(), "level gap at " + cx + "," + cz);
                        assertEquals(last.bx(), p.ax(), "x gap");
                        assertEquals(last.bz(), p.az(), "z gap");
                    }
                    last = p;
                }
                assertNotNull(last, "no reach at " + cx + "," + cz);
                assertEquals(ex, last.bx(), "end x");
                assertEquals(ez, last.bz(), "end z");
                assertEquals(net.waterOf(down), last.bw(), "end level at " + cx + "," + cz);
                if (net.isOcean(down)) {
                    assertEquals(63.0, last.bw(), "mouth level");
                    mouths++;
                }
            }
        }
        // At least one cell must drain straight into the ocean, so the mouth-level check ran.
        assertTrue(mouths > 0, "no mouth");
    }

    @Test
    void midpointSampleFollowsPiece() {
        // For cell (2,3), the midpoint of each piece must be in the channel, with its level
        // between the piece's end level minus 1 and its start level, and flow pointing from a to
        // b.
        for (Piece p : net.piecesOf(HydroMath.pack(2, 3))) {
            RiverSample s = net.sample((p.ax() + p.bx()) / 2, (p.az() + p.bz()) / 2);
            assertTrue(s.inChannel(), "outside channel");
            assertTrue(s.waterLevel() <= p.aw() && s.waterLevel() >= p.bw() - 1, "level " + s.waterLevel());
            assertTrue(s.flowX() * (p.bx() - p.ax()) + s.flowZ() * (p.bz() - p.az()) > 0, "flow against a to b");
        }
    }

    @Test
    void sameSeedGivesSamePieces() {
        long cell = HydroMath.pack(2, 3);
        RiverNetwork twin = new RiverNetwork(42L, 63, 100, LAND);
        // A second network with the same seed and terrain must give equal pieces, so the results
        // do not depend on instance state.
        assertArrayEquals(net.piecesOf(cell), twin.piecesOf(cell), "pieces differ");
        // With an empty candidate list there is nothing to sample, so the result is null.
        assertNull(net.sample(250, 350, List.of()), "no candidates");
    }
}
