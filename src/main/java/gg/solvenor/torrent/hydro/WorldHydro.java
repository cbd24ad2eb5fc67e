/*
 * Keeps one RiverNetwork per world in a concurrent map and builds it on first request. Building
 * checks the world key and generator type, reads the sea level, settles the node spacing against a
 * file saved with the world, and picks a height sampler. That sampler is either the density
 * bisection calibrated against the generator's own height query or that query itself. benchmark
 * times both samplers, while forget and clear drop cached networks so the next call to of rebuilds
 * them.
 */
package gg.solvenor.torrent.hydro;

import gg.solvenor.torrent.Torrent;
import gg.solvenor.torrent.TorrentConfig;
import gg.solvenor.torrent.compat.Mc;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3754;
import net.minecraft.class_5218;
import net.minecraft.class_7138;

/** Registre des réseaux hydrographiques, un par monde. */
public final class WorldHydro {

    /**
     * Keyed by the world object; entries stay until forget or clear removes them.
     */
    private static final Map<class_3218, RiverNetwork> NETWORKS = new ConcurrentHashMap<>();

    private WorldHydro() {
    }

    /**
     * Réseau d'un monde, construit à la demande.
     *
     * <p>{@code null} hors de l'Overworld ou si le générateur n'est pas un générateur à bruit.
     */
    public static RiverNetwork of(class_3218 world) {
        if (world == null || world.method_27983() != class_1937.field_25179) {
            return null;
        }
        // Fast path without building; a miss may let two threads build at once.
        RiverNetwork cached = NETWORKS.get(world);
        if (cached != null) {
            return cached;
        }
        class_2794 gen = world.method_14178().method_12129();
        if (!(gen instanceof class_3754)) {
            return null;
        }
        class_7138 noise = world.method_14178().method_41248();
        int sea = gen.method_16398();
        // Reference sampler that asks the generator directly, with heightmap type field_13195 and
        // the world's noise settings.
        TerrainSampler slow = (x, z) -> gen.method_16397(x, z, class_2902.class_2903.field_13195, world, noise);
        TerrainSampler sampler = chooseSampler(world, gen, noise, slow);
        RiverNetwork built = new RiverNetwork(world.method_8412(), sea, resolveSpacing(world), sampler);
        // putIfAbsent keeps whichever build landed first, so every caller receives the same
        // instance and a losing build is discarded.
        RiverNetwork prev = NETWORKS.putIfAbsent(world, built);
        return prev != null ? prev : built;
    }

    /**
     * La maille enregistrée avec le monde l'emporte sur la configuration, pour ne pas couper les
     * rivières ; à défaut, celle de la configuration est enregistrée.
     */
    private static int resolveSpacing(class_3218 world) {
        int wanted = TorrentConfig.get().nodeSpacing;
        try {
            // Stored as plain text in the directory that method_27050 returns for field_24188.
            Path file = world.method_8503().method_27050(class_5218.field_24188).resolve("torrent-network.txt");
            if (Files.exists(file)) {
                // A stored value wins even when the configuration differs, so an existing world
                // keeps its spacing.
                int stored = Integer.parseInt(Files.readString(file, StandardCharsets.UTF_8).trim());
                if (stored != wanted) {
                    Torrent.LOGGER.warn(
                            "[torrent] ce monde a ete genere avec une maille de {} blocs ; "
                                    + "la configuration en demande {}. On garde {} pour ne pas couper les rivieres en deux.",
                            stored, wanted, stored);
                }
                return stored;
            }
            // Only a first run writes the file; later runs read it.
            Files.writeString(file, Integer.toString(wanted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Torrent.LOGGER.warn("[torrent] maille du monde illisible, on prend la configuration", e);
        }
        return wanted;
    }

    /** Voie rapide si elle s'accorde au sol réel, voie lente sinon. */
    private static TerrainSampler chooseSampler(class_3218 world, class_2794 gen, class_7138 noise, TerrainSampler slow) {
        try {
            // Built with offset 0 so the sampled differences below measure the raw gap to the
            // reference.
            DensityTerrain fast = new DensityTerrain(
                    Mc.initialDensity(noise),
                    gen.method_33730() + 1,
                    Math.min(gen.method_33730() + gen.method_12104() - 1, 288),
                    0);
            long seed = world.method_8412();
            int n = 24;
            int[] delta = new int[n];
            for (int i = 0; i < n; i++) {
                // 24 points derived from the world seed, so the same world always probes the same
                // places.
                int x = (int) (HydroMath.f11(seed, i, 0, 501) * 4000.0);
                int z = (int) (HydroMath.f11(seed, i, 0, 502) * 4000.0);
                delta[i] = slow.height(x, z) - fast.height(x, z);
            }
            Arrays.sort(delta);
            // With an even count this takes the upper middle element, delta[12].
            int median = delta[n / 2];
            double residual = 0.0;
            // Mean absolute deviation from the median; e.g. 20 points off by 1 and 4 off by 40
            // give median 1 and residual 156 / 24 = 6.5, so the fast sampler is rejected.
            for (int d : delta) {
                residual += Math.abs(d - median);
            }
            residual /= n;
            // When accepted, shifting by the median leaves an average error of at most 6 blocks
            // over the probes.
            if (residual <= 6.0) {
                Torrent.LOGGER.info("[torrent] sondage rapide retenu : recale de {} bloc(s), ecart residuel {}", median,
                        String.format(Locale.ROOT, "%.1f", residual));
                return fast.withOffset(median);
            }
            Torrent.LOGGER.warn("[torrent] sondage rapide ecarte : apres recalage de {}, ecart residuel {} blocs", median,
                    String.format(Locale.ROOT, "%.1f", residual));
        } catch (Throwable t) {
            Torrent.LOGGER.warn("[torrent] sondage rapide indisponible, on garde la voie lente", t);
        }
        return slow;
    }

    /** Compare le temps moyen par sondage de la voie retenue et de la voie officielle. */
    public static String benchmark(class_3218 world, int samples) {
        // Calling of may itself build the network on first use.
        RiverNetwork net = of(world);
        if (net == null) {
            return "pas de reseau";
        }
        class_2794 gen = world.method_14178().method_12129();
        class_7138 noise = world.method_14178().method_41248();
        TerrainSampler slow = (x, z) -> gen.method_16397(x, z, class_2902.class_2903.field_13195, world, noise);
        // If calibration was rejected, this is the reference sampler and the ratio stays near 1.
        TerrainSampler fast = net.sampler();
        // Different origins keep the two runs from sampling the same points.
        long fastNanos = time(fast, samples, 400_000);
        long slowNanos = time(slow, samples, 500_000);
        // samples must be positive, since zero makes the integer division throw; Math.max guards
        // the ratio's denominator.
        return String.format(Locale.ROOT, "rapide %d us | officiel %d us | rapport x%.0f",
                fastNanos / samples / 1000, slowNanos / samples / 1000, (double) slowNanos / Math.max(1, fastNanos));
    }

    private static long time(TerrainSampler sampler, int samples, int origin) {
        int sink = 0;
        // Eight untimed calls before the clock starts.
        for (int i = 0; i < 8; i++) {
            sink += sampler.height(origin - 977 * i, origin + 613 * i);
        }
        long t0 = System.nanoTime();
        for (int i = 0; i < samples; i++) {
            sink += sampler.height(origin + i * 37, origin + i * 53);
        }
        long dt = System.nanoTime() - t0;
        // Testing the sum keeps every sampled height in use, so the calls cannot be dropped as
        // dead code.
        if (sink == Integer.MIN_VALUE) {
            Torrent.LOGGER.info("");
        }
        return dt;
    }

    /**
     * The next call to of rebuilds, rereading the spacing file and recalibrating.
     */
    public static void forget(class_3218 world) {
        NETWORKS.remove(world);
    }

    public static void clear() {
        NETWORKS.clear();
    }
}
