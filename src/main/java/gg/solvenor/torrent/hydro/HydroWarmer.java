package gg.solvenor.torrent.hydro;

import gg.solvenor.torrent.Torrent;
import gg.solvenor.torrent.TorrentConfig;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1923;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Builds the hydrology pieces for chunks around players ahead of time, on a background
 * thread.
 *
 * <p>It is best-effort: jobs go into a bounded queue consumed by a low-priority daemon
 * thread, and a job offered while the queue is full is dropped.
 */
public final class HydroWarmer {

    /** Extra chunks beyond the view distance to warm around each player. */
    private static final int LOOKAHEAD = 4;
    private static final int QUEUE_LIMIT = 512;
    /** Most chunks queued by one pass of {@link #followPlayers}. */
    private static final int PER_PASS = 64;

    /** Two-element jobs are single chunks (x, z); three-element jobs are squares
     *  (centre x, centre z, radius in chunks). */
    private static final ArrayBlockingQueue<long[]> QUEUE = new ArrayBlockingQueue<>(QUEUE_LIMIT);

    /**
     * Written by the server thread and read by the workers, hence volatile.
     */
    private static volatile class_3218 world;
    private static Thread thread;
    private static int tick;

    /** The worker pool, or {@code null} when stopped. */
    private static Thread[] threads;

    /** Worker pool size. */
    private static final int THREADS = 1;

    private HydroWarmer() {}

    /** Starts the worker threads if they are not already running. */
    public static synchronized void start() {
        // Synchronized together with this null check, so repeated calls start only one pool.
        if (threads != null) {
            return; // already running
        }
        threads = new Thread[THREADS];
        for (int i = 0; i < THREADS; i++) {
            threads[i] = new Thread(HydroWarmer::loop, "torrent-warmer-" + i);
            threads[i].setDaemon(true);
            threads[i].setPriority(Thread.MIN_PRIORITY + 2);
            threads[i].start();
        }
        thread = threads[0];
    }

    /**
     * Stops the worker threads, drops any queued jobs and releases the world reference.
     */
    public static synchronized void stop() {
        // Clearing the world reference makes a worker that already took a job skip it.
        QUEUE.clear();
        world = null;
        if (threads != null) {
            for (Thread t : threads) {
                if (t != null) {
                    t.interrupt(); // wake anything blocked in poll
                }
            }
            // Resetting to null lets a later start() create a fresh pool.
            threads = null;
        }
        thread = null;
    }

    /**
     * Queues a square of chunks around a centre to be prepared. Returns false if the
     * queue was full and the request was dropped.
     */
    public static boolean warmArea(class_3218 serverWorld, int centreX, int centreZ, int radius) {
        start(); // idempotent
        world = serverWorld;
        return QUEUE.offer(new long[] {centreX, centreZ, radius});
    }

    /** Queues the four chunks adjacent to the given chunk. */
    public static void hint(class_3218 serverWorld, int chunkX, int chunkZ) {
        // Unlike warmArea, this does not call start(). Jobs wait until the workers run, and any of
        // the four may be dropped when the queue is full.
        world = serverWorld;
        QUEUE.offer(new long[] {chunkX + 1, chunkZ});
        QUEUE.offer(new long[] {chunkX - 1, chunkZ});
        QUEUE.offer(new long[] {chunkX, chunkZ + 1});
        QUEUE.offer(new long[] {chunkX, chunkZ - 1});
    }

    /**
     * Every twentieth call, queues uncached chunks in rings around each player, nearest
     * first, up to {@link #PER_PASS} chunks per pass.
     */
    public static void followPlayers(MinecraftServer server, class_3218 serverWorld) {
        // The counter advances even when rivers are disabled, so the cadence stays every twentieth
        // call.
        if (++tick % 20 != 0 || !TorrentConfig.get().generateRivers) {
            return;
        }
        RiverNetwork net = WorldHydro.of(serverWorld);
        if (net == null || serverWorld.method_18456().isEmpty()) {
            return;
        }
        world = serverWorld;
        // Radius in chunks: the server view distance plus LOOKAHEAD.
        int radius = server.method_3760().method_14568() + LOOKAHEAD;
        int deposited = 0;
        // The PER_PASS budget is shared by all players, so players earlier in the list can use it
        // up.
        for (class_3222 player : serverWorld.method_18456()) {
            class_1923 centre = player.method_31476();
            // Ring by ring from the player, so the nearest chunks come first.
            for (int r = 0; r <= radius && deposited < PER_PASS; r++) {
                for (int dx = -r; dx <= r && deposited < PER_PASS; dx++) {
                    for (int dz = -r; dz <= r && deposited < PER_PASS; dz++) {
                        // Keeps only cells at Chebyshev distance r. r = 0 is the player's chunk,
                        // and ring r = 2 holds 16 chunks.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                            continue;
                        }
                        int cx = centre.field_9181 + dx;
                        int cz = centre.field_9180 + dz;
                        if (!net.isChunkCached(cx, cz)) {
                            if (!QUEUE.offer(new long[] {cx, cz})) {
                                // A full queue ends the whole pass, including the players not yet
                                // visited.
                                return; // queue full
                            }
                            deposited++;
                        }
                    }
                }
            }
        }
    }

    private static void loop() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // The timeout makes the loop recheck the interrupt flag at least every half
                // second. An interrupt while waiting throws instead.
                long[] job = QUEUE.poll(500, TimeUnit.MILLISECONDS);
                if (job == null) {
                    continue;
                }
                // Read once, so a concurrent stop() cannot null the world partway through a job.
                class_3218 target = world;
                if (target == null) {
                    continue;
                }
                RiverNetwork net = WorldHydro.of(target);
                if (net == null) {
                    continue;
                }
                if (job.length == 2) {
                    net.piecesForChunk((int) job[0], (int) job[1]);
                    continue;
                }
                // Square job: warm every chunk within the radius of the centre.
                int radius = (int) job[2];
                long started = System.currentTimeMillis();
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Checked per chunk, so a large square job stops promptly after stop().
                        if (Thread.currentThread().isInterrupted()) {
                            return; // stopped
                        }
                        net.piecesForChunk((int) job[0] + dx, (int) job[1] + dz);
                    }
                }
                Torrent.LOGGER.info("[torrent] zone preparee : rayon {} chunks en {} ms — {}",
                    radius, System.currentTimeMillis() - started, net.stats());
            } catch (InterruptedException e) {
                // Restores the flag that the exception cleared, then exits the worker.
                Thread.currentThread().interrupt();
                return;
            } catch (Throwable t) {
                // A failed job is logged and the worker carries on.
                Torrent.LOGGER.warn("[torrent] le reveilleur a trebuche", t);
            }
        }
    }
}
