/*
 * FxBudget holds static state, a scale and the time of the last frame, so each test begins with
 * reset. The first test checks that the first frame after a reset only records the time. The
 * second drives slow frames down to the 0.15 floor, then checks that fast frames climb back by
 * 0.01 per frame and never pass 1.
 */
package gg.solvenor.torrent.client.render;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FxBudgetTest {

    @Test
    void firstFrameAfterResetOnlyRecordsTime() throws InterruptedException {
        // A frame before the reset, then a 150 ms gap; counting that gap would lower the scale at
        // the next frame.
        FxBudget.frame();
        Thread.sleep(150);
        FxBudget.reset();
        assertEquals(1.0, FxBudget.scale(), "reset scale");
        FxBudget.frame();
        assertEquals(1.0, FxBudget.scale(), "scale after first frame");
        assertFalse(FxBudget.struggling(), "gap before reset counted");
    }

    @Test
    void slowFramesHitFloorAndFastFramesRecoverSlowly() throws InterruptedException {
        FxBudget.reset();
        // Fifteen frames about 40 ms apart are slow enough to pull the scale to its floor.
        for (int i = 0; i < 15; i++) {
            FxBudget.frame();
            Thread.sleep(40);
        }
        FxBudget.frame();
        assertEquals(0.15, FxBudget.scale(), 1e-9, "floor");
        assertTrue(FxBudget.struggling(), "struggling");
        // Bounded at 30 frames, waits for the first frame that lifts the scale off the floor, so
        // the next one measures a clean step.
        for (int i = 0; i < 30 && FxBudget.scale() <= 0.15 + 1e-9; i++) {
            FxBudget.frame();
        }
        double before = FxBudget.scale();
        FxBudget.frame();
        assertEquals(0.01, FxBudget.scale() - before, 1e-9, "recovery step");
        // From roughly 0.16, about 84 steps of 0.01 reach 1; 200 frames both reach it and check it
        // never overshoots.
        for (int i = 0; i < 200; i++) {
            FxBudget.frame();
            assertTrue(FxBudget.scale() <= 1.0, "above 1");
        }
        assertEquals(1.0, FxBudget.scale(), 1e-9, "recovered");
    }
}
