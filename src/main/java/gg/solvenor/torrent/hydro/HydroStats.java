package gg.solvenor.torrent.hydro;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Statistics for the hydrology cache — CPU time spent, and how many chunks were served
 * ahead of time versus late.
 */
public final class HydroStats {

    private HydroStats() {}

    /**
     * These two are never reset here, so warmth() reports totals since startup.
     */
    public static final AtomicLong WARM_HITS = new AtomicLong();
    public static final AtomicLong WARM_MISSES = new AtomicLong();
    /** Reset by {@link #snapshot()}, together with {@link #NANOS}. */
    public static final AtomicLong CALLS = new AtomicLong();
    public static final AtomicLong NANOS = new AtomicLong();

    public static void record(long nanos) {
        CALLS.incrementAndGet();
        NANOS.addAndGet(nanos);
    }

    /** Number of carved chunks and the percentage of them that were served ahead of time. */
    public static String warmth() {
        long hit = WARM_HITS.get();
        long miss = WARM_MISSES.get();
        long total = hit + miss;
        // Guards the percentage against division by zero.
        if (total == 0) {
            return "aucun chunk creuse";
        }
        return String.format("%d chunks creuses, %.1f%% servis d'avance (%d en retard)",
            total, 100.0 * hit / total, miss);
    }

    public static String snapshot() {
        long calls = CALLS.getAndSet(0);
        long nanos = NANOS.getAndSet(0);
        if (calls == 0) {
            return "0 sondages";
        }
        // Average per call in microseconds, truncated. For example, 4 calls taking 8,000,000 ns
        // give 2000 us each and 8 ms in total.
        return calls + " sondages, " + (nanos / calls / 1000) + " us piece"
             + ", " + (nanos / 1_000_000) + " ms au total";
    }
}
