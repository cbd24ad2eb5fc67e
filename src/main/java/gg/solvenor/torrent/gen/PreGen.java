package gg.solvenor.torrent.gen;

import gg.solvenor.torrent.Torrent;
import gg.solvenor.torrent.hydro.RiverNetwork;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1923;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

/**
 * Pré-génération : génère les chunks autour d'un centre, anneau par anneau,
 * à concurrence bornée, annonce son avancement aux joueurs du monde et libère
 * les chunks à mesure qu'ils sont chargés.
 */
public final class PreGen {

    /**
     * Cap on chunks held forced at once; each tick refills PENDING up to this count from QUEUE.
     */
    private static final int IN_FLIGHT = 12; // chunks forcés à la fois

    /**
     * Non-null exactly while a run is active. Only one run exists at a time, since all state is
     * static.
     */
    private static class_3218 world;
    private static final ArrayDeque<class_1923> QUEUE = new ArrayDeque<>();
    private static final List<class_1923> PENDING = new ArrayList<>();
    private static int total;
    private static int done;
    private static int nextReport;
    private static long started;

    private PreGen() {}

    public static boolean running() {
        return world != null;
    }

    public static int remaining() {
        return QUEUE.size() + PENDING.size();
    }

    /** Lance (ou relance) la pré-gen autour de (centreX, centreZ). Retourne le total de chunks. */
    public static int start(class_3218 target, int centreX, int centreZ, int radius) {
        // Releases the forced chunks of any earlier run, even in another world, before the state
        // is reset.
        cancel();
        world = target;
        total = 0;
        done = 0;
        nextReport = 10;
        started = System.currentTimeMillis();
        // anneaux concentriques : Chebyshev croissant, du centre vers l'extérieur
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps only cells on the ring's edge, so each chunk is queued once: ring 0
                    // has 1, ring r has 8r, and radius 2 gives 25 in all.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    QUEUE.add(new class_1923(centreX + dx, centreZ + dz));
                    total++;
                }
            }
        }
        return total;
    }

    /** Arrêt net : libère tous les chunks tenus et vide la file. */
    public static void cancel() {
        // Only PENDING chunks were forced; queued ones were never touched and are just dropped.
        if (world != null) {
            for (var pos : PENDING) world.method_17988(pos.field_9181, pos.field_9180, false);
        }
        QUEUE.clear();
        PENDING.clear();
        world = null;
    }

    public static void tick(class_3218 tickedWorld) {
        if (world == null || tickedWorld != world) return;
        // libère les chunks déjà chargés
        PENDING.removeIf(pos -> {
            if (world.method_14178().method_21730(pos.field_9181, pos.field_9180) == null) return false;
            world.method_17988(pos.field_9181, pos.field_9180, false);
            done++;
            return true;
        });

        // relève la charge : jusqu'à IN_FLIGHT chunks forcés à la fois
        while (PENDING.size() < IN_FLIGHT && !QUEUE.isEmpty()) {
            var pos = QUEUE.poll();
            world.method_17988(pos.field_9181, pos.field_9180, true); // force la génération + empêche l'unload pendant le calcul
            PENDING.add(pos);
        }

        int percent = total == 0 ? 100 : done * 100 / total;
        if (percent >= nextReport) {
            // Moves to the next multiple of 10 above the current value: 37 gives 40, and 100 gives
            // 110, which ends progress messages. Several tens crossed in one tick produce a single
            // message.
            nextReport = percent - percent % 10 + 10;
            broadcast(class_2561.method_43469("torrent.pregen.progress", percent, done, total)
                    .method_27692(class_124.field_1080));
        }

        if (QUEUE.isEmpty() && PENDING.isEmpty()) {
            long seconds = (System.currentTimeMillis() - started) / 1000L;
            broadcast(class_2561.method_43469("torrent.pregen.done", total, seconds).method_27692(class_124.field_1075));
            Torrent.LOGGER.info("[torrent] pre-generation terminee : {} chunks en {} s", total, seconds);
            Torrent.LOGGER.info("[torrent] {}", RiverNetwork.styleReport());
            // Cleared only after the messages, because broadcast sends nothing once world is null.
            // After this, tick returns immediately.
            world = null;
        }
    }

    private static void broadcast(class_2561 text) {
        if (world != null) {
            world.method_18456().forEach(p -> p.method_7353(text, false));
        }
    }
}
