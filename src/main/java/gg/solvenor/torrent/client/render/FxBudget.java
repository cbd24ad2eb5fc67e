package gg.solvenor.torrent.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Watches how long frames are taking and tells the effect layers how much they are allowed to draw.
 *
 * <p>An exponential moving average of frame time is compared against two thresholds. The scale drops
 * quickly when frames are slow, recovers slowly when they are fast, and never goes below a floor.
 */
@Environment(EnvType.CLIENT)
public final class FxBudget {
    private FxBudget() {
    }

    /** Back off above this frame time. */
    private static final double SLOW_MS = 18.0;
    /** Recover below this frame time. */
    private static final double FAST_MS = 16.5;
    /** Never strip the effects out entirely. */
    private static final double FLOOR = 0.15;

    /**
     * 0 means no previous frame, so the first call only records the time.
     */
    private static long lastFrame;
    private static double smoothedMs = 16.0;
    private static double scale = 1.0;

    /** Call once per rendered frame. */
    public static void frame() {
        long now = System.nanoTime();
        if (lastFrame != 0L) {
            double ms = (now - lastFrame) / 1_000_000.0;
            // Clamp so a single long pause does not dominate the average.
            smoothedMs += (Math.min(ms, 120.0) - smoothedMs) * 0.14;
        }
        lastFrame = now;

        // Going from 1.0 down to the floor takes 10 slow frames, and climbing back from 0.15 takes
        // 85 fast ones. Between 16.5 and 18 ms the scale holds.
        if (smoothedMs > SLOW_MS) {
            scale -= 0.09;
        } else if (smoothedMs < FAST_MS) {
            scale += 0.01;
        }
        if (scale < FLOOR) scale = FLOOR;
        else if (scale > 1.0) scale = 1.0;
    }

    /**
     * Clears the stored timestamp so the next frame() does not count the gap since the last one.
     */
    public static void reset() {
        lastFrame = 0L;
        smoothedMs = 16.0;
        scale = 1.0;
    }

    /** The multiplier the effect layers apply to their emission rates. */
    public static double scale() {
        return scale;
    }

    /** Whether the smoothed frame time is well past the slow threshold. */
    public static boolean struggling() {
        // True above 28.8 ms.
        return smoothedMs > SLOW_MS * 1.6;
    }

    /** Human-readable status line with the smoothed frame time and the current effect scale. */
    public static String describe() {
        // String.format without a Locale uses the default locale for the decimal separator.
        return String.format("image %.1f ms, effets a %.0f%%", smoothedMs, scale * 100.0);
    }
}
