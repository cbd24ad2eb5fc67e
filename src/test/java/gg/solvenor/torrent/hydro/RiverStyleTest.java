/*
 * Pins the rules of RiverStyle.choose with its second argument held at 0. A deep enough cut on
 * steep ground makes a gorge before grade bands are tried. The grade bands depend on the roll and
 * their boundaries are strict. At low grade the roll alone picks the style. byIndex wraps
 * out-of-range indices.
 */
package gg.solvenor.torrent.hydro;

import static gg.solvenor.torrent.hydro.RiverStyle.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RiverStyleTest {

    @Test
    void gorgeTestRunsBeforeGradeBands() {
        // Grade 0.2 with a cut of 20 gives GORGE, while cuts of 10 or 18 fall back to TORRENT;
        // grade 0.06 with a cut of 20 gives BRAIDED, so both grade and cut must be high.
        assertEquals(GORGE, choose(0.2, 0, 20, 0.5), "deep cut");
        assertEquals(TORRENT, choose(0.2, 0, 10, 0.5), "shallow cut");
        assertEquals(TORRENT, choose(0.2, 0, 18, 0.5), "cut 18 is no gorge");
        assertEquals(BRAIDED, choose(0.06, 0, 20, 0.5), "grade 0.06 is no gorge");
    }

    @Test
    void gradeBandBoundariesAreStrict() {
        // The threshold moves with the roll: 0.137 at roll 0.5, 0.112 at 0.4 and 0.084 at 0.2, and
        // a grade exactly at the threshold falls into the lower band.
        assertEquals(TORRENT, choose(0.1371, 0, 0, 0.5), "above 0.137");
        assertEquals(MEANDERING, choose(0.137, 0, 0, 0.5), "at 0.137");
        assertEquals(TORRENT, choose(0.1121, 0, 0, 0.4), "above 0.112");
        assertEquals(MEANDERING, choose(0.112, 0, 0, 0.4), "at 0.112");
        assertEquals(BRAIDED, choose(0.0841, 0, 0, 0.2), "above 0.084");
        assertEquals(MARSH, choose(0.084, 0, 0, 0.2), "at 0.084");
    }

    @Test
    void lowGradeRollThresholds() {
        // At grade 0.05, rolls below 0.34 give MARSH, below 0.62 BRAIDED, below 0.86 MEANDERING,
        // and CALM from 0.86.
        double[] rolls = {0.3399, 0.34, 0.6199, 0.62, 0.8599, 0.86};
        RiverStyle[] want = {MARSH, BRAIDED, BRAIDED, MEANDERING, MEANDERING, CALM};
        for (int i = 0; i < rolls.length; i++) {
            assertEquals(want[i], choose(0.05, 0, 0, rolls[i]), "roll " + rolls[i]);
        }
    }

    @Test
    void byIndexWraps() {
        // Index -1 wraps to CALM and index 6 to TORRENT.
        assertEquals(CALM, byIndex(-1), "-1");
        assertEquals(TORRENT, byIndex(6), "6");
    }
}
