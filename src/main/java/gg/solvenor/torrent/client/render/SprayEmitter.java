package gg.solvenor.torrent.client.render;

import gg.solvenor.torrent.Torrent;
import gg.solvenor.torrent.TorrentConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2398;
import net.minecraft.class_5819;
import net.minecraft.class_638;

/**
 * Emits the splash / spray particle layer and river mist over the scanned water.
 *
 * <p>Spray at the shores and over rough water, churn at the foot of waterfalls, and mist over the
 * river around sunrise, in rain, or over fast water. Each tick samples a handful of scanned
 * positions, so the cost stays O(samples).
 */
@Environment(EnvType.CLIENT)
public final class SprayEmitter {
    private SprayEmitter() {
    }

    /** Spray/splash sample budget per client tick. */
    private static final int SPRAY_SAMPLES = 12;
    /** Mist sample budget per client tick. */
    private static final int MIST_SAMPLES = 4;

    public static void tick(class_638 world, class_5819 random, TorrentConfig cfg) {
        int n = WaterScan.count();
        if (n == 0) return;
        // When frames are already slow, emit nothing this tick.
        if (cfg.adaptiveFx && FxBudget.struggling()) return;
        double budget = cfg.adaptiveFx ? FxBudget.scale() : 1.0;

        double time = world.method_8510();

        if (cfg.spray) {
            // Counts never drop below 3 and 2. At the 0.15 floor, 12 * 0.15 truncates to 1 and 4 *
            // 0.15 to 0, so those minimums apply.
            spray(world, random, Math.max(3, (int) (SPRAY_SAMPLES * budget)), n, time);
            // Every drop is rolled each tick, so this cost grows with the number of drops rather
            // than with samples.
            falls(world, random, budget);
        }
        if (cfg.riverMist) mist(world, random, Math.max(2, (int) (MIST_SAMPLES * budget)), n);
    }

    /**
     * Spray and churn at the foot of waterfalls, read from the detected drops. Every drop is rolled
     * each tick rather than sampled.
     */
    private static void falls(class_638 world, class_5819 r, double budget) {
        int n = FoamMesh.fallCount();
        if (n == 0) return;
        for (int i = 0; i < n; i++) {
            int x = FoamMesh.fallX(i), y = FoamMesh.fallY(i), z = FoamMesh.fallZ(i);

            // The plunge.
            if (r.method_43058() < 0.42 * budget) {
                world.method_8406(class_2398.field_11202,
                        x + r.method_43058(), y + 1.0, z + r.method_43058(),
                        (r.method_43058() - 0.5) * 0.22, 0.12 + r.method_43058() * 0.16,
                        (r.method_43058() - 0.5) * 0.22);
            }
            // Sinking particles below the pool's surface.
            if (r.method_43058() < 0.55 * budget) {
                world.method_8406(class_2398.field_11247,
                        x + r.method_43058(), y - 0.4 - r.method_43058() * 1.6, z + r.method_43058(),
                        (r.method_43058() - 0.5) * 0.08, -0.02 - r.method_43058() * 0.05,
                        (r.method_43058() - 0.5) * 0.08);
            }
            // Mist rising off the pool.
            if (r.method_43058() < 0.3 * budget) {
                world.method_8406(Torrent.MIST,
                        x + r.method_43058(), y + 0.9 + r.method_43058() * 1.8, z + r.method_43058(),
                        (r.method_43058() - 0.5) * 0.02, 0.012 + r.method_43058() * 0.02,
                        (r.method_43058() - 0.5) * 0.02);
            }
        }
    }

    private static void spray(class_638 world, class_5819 random, int samples, int n, double time) {
        for (int k = 0; k < samples; k++) {
            // Samples are drawn with replacement, so the same position can be picked more than
            // once in one tick.
            int i = random.method_43048(n);
            int mask = WaterScan.mask(i);
            int x = WaterScan.x(i), y = WaterScan.y(i), z = WaterScan.z(i);
            // Shores always qualify; open water only where the flow is strong.
            double intensity = FlowMap.intensityAt(x, z);
            boolean shore = mask != 0;
            // Any nonzero mask counts as shore.
            if (!shore && intensity < 0.45) continue;

            // At the shore, spray follows the passing washes.
            double wash = Swell.wash(x, z, time);
            double chance;
            if (shore) {
                // Shore chance is positive only where wash exceeds 0.72, reaching at most 0.14.
                // Open water at intensity 0.95 gives 0.06.
                chance = (wash - 0.72) * 0.5;
            } else {
                chance = (intensity - 0.45) * 0.12;
            }
            if (chance <= 0 || random.method_43058() > chance) continue;

            double vx, vz;
            if (shore) {
                // Mask bit 1 pushes toward -Z, 2 toward +X, 4 toward +Z and 8 toward -X, each by
                // 0.05. Opposite bits cancel out.
                vx = ((mask & 2) != 0 ? 0.05 : 0) - ((mask & 8) != 0 ? 0.05 : 0);
                vz = ((mask & 4) != 0 ? 0.05 : 0) - ((mask & 1) != 0 ? 0.05 : 0);
            } else {
                double angle = FlowMap.angleAt(x, z);
                if (Double.isNaN(angle)) continue;
                vx = Math.cos(angle) * 0.07;
                vz = Math.sin(angle) * 0.07;
            }
            world.method_8406(class_2398.field_11202,
                    x + random.method_43058(), y + 0.95, z + random.method_43058(),
                    vx, 0.04 + random.method_43058() * 0.05, vz);
        }
    }

    private static void mist(class_638 world, class_5819 random, int samples, int n) {
        // floorMod keeps tod in [0, 24000) even for negative values. The dawn window wraps across
        // 0.
        long tod = Math.floorMod(world.method_8532(), 24000L);
        boolean dawn = tod > 21500L || tod < 2200L; // around sunrise
        boolean raining = world.method_8419();
        for (int k = 0; k < samples; k++) {
            int i = random.method_43048(n);
            int x = WaterScan.x(i), y = WaterScan.y(i), z = WaterScan.z(i);
            double intensity = FlowMap.intensityAt(x, z);
            double chance;
            if (dawn) {
                // Morning haze, biased toward moving water.
                chance = 0.07 + 0.13 * intensity;
            } else if (raining) {
                // Rain: faint river mist.
                chance = 0.02 + 0.1 * intensity;
            } else {
                // Written as a negation so a NaN intensity is skipped too.
                if (!(intensity > 0.55)) continue;
                chance = (intensity - 0.55) * 0.16;
            }
            if (random.method_43058() > chance) continue;

            // Let mist drift with the current; where there is no flow direction it stands still.
            double angle = FlowMap.angleAt(x, z);
            double vx = 0, vz = 0;
            if (!Double.isNaN(angle)) {
                vx = Math.cos(angle) * 0.012 * (0.4 + intensity);
                vz = Math.sin(angle) * 0.012 * (0.4 + intensity);
            }
            world.method_8406(Torrent.MIST,
                    x + random.method_43058(), y + 1.0 + random.method_43058() * 0.7, z + random.method_43058(),
                    vx + (random.method_43058() - 0.5) * 0.006, 0.004 + random.method_43058() * 0.008,
                    vz + (random.method_43058() - 0.5) * 0.006);
        }
    }
}
