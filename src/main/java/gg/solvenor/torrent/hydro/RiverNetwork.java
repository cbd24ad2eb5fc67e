/*
 * Builds a drainage network over square cells of cellSize blocks. Each cell gets a node at the
 * lowest of five jittered terrain samples, a downstream neighbour of strictly lower rank among its
 * eight neighbours, a catchment count, and a water level that never rises going downstream.
 * piecesOf turns a cell into a chain of quadratic-curve segments toward its downstream node, with
 * ponds at pits, springs at one-cell basins and delta arms at great-river mouths. piecesInBox and
 * piecesForChunk collect pieces near an area, and sample picks the piece whose edge is nearest a
 * point. Per-instance data sits in concurrent maps keyed by packed coordinates and is filled on
 * first query; style statistics are static and shared by every instance.
 */
package gg.solvenor.torrent.hydro;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Deterministic river network: one downhill drainage graph over the coarse cells of a grid,
 * with jittered nodes, a downstream link per cell and a water level per cell.
 * All queries are lazy and memoized.
 */
public final class RiverNetwork {

    public static final int DEFAULT_CELL = 100;
    /**
     * Fraction of the cell size a node may move from the cell centre; also scales the bend span of
     * a reach.
     */
    private static final double JITTER_RATIO = 0.34;
    /** Margin used by chunk query boxes to pull in pieces from outside the chunk. */
    public static final double QUERY_MARGIN = 30.0;
    /** Max water level rise of a cell above the level of its downstream cell. */
    private static final double MAX_RISE = 18.0;
    /**
     * Longest downstream walk in waterOf; the cell reached at this length is given a terminal
     * level.
     */
    private static final int MAX_CHAIN = 4096;
    /**
     * Recursion depth cap for computeBasin; a cell reached at this depth counts as 1.
     */
    private static final int MAX_BASIN_DEPTH = 512;
    /**
     * Visit budget for one basinOf call, shared by reference through the whole recursion.
     */
    private static final long VISIT_BUDGET = 2_000_000;
    /** Sentinel: pas de cellule aval (exutoire). */
    private static final long NONE = Long.MIN_VALUE;
    /**
     * Eight neighbour offsets paired by index, starting east and going round the compass.
     */
    private static final int[] DX = {1, 1, 0, -1, -1, -1, 0, 1};
    private static final int[] DZ = {0, 1, 1, 1, 0, -1, -1, -1};

    private final long seed;
    private final int seaLevel;
    private final int cellSize;
    private final TerrainSampler terrain;
    /**
     * Terrain heights keyed by packed 4-block coordinates, cleared wholesale past 300000 entries.
     */
    private final Map<Long, Integer> coarseHeight = new ConcurrentHashMap<>();
    /**
     * Per-cell caches, all keyed by HydroMath.pack of cell coordinates; chunkPieces uses chunk
     * coordinates instead.
     */
    private final Map<Long, Long> downstream = new ConcurrentHashMap<>();
    private final Map<Long, Integer> basin = new ConcurrentHashMap<>();
    private final Map<Long, Double> water = new ConcurrentHashMap<>();
    private final Map<Long, Piece[]> pieces = new ConcurrentHashMap<>();
    private final Map<Long, List<Piece>> chunkPieces = new ConcurrentHashMap<>();
    private final Map<Long, int[]> nodePos = new ConcurrentHashMap<>();

    public RiverNetwork(long seed, int seaLevel, int cell, TerrainSampler terrain) {
        this.seed = seed;
        this.seaLevel = seaLevel;
        // Cell sizes below 32 are raised to 32.
        this.cellSize = Math.max(32, cell);
        this.terrain = terrain;
    }

    public int cellSize() {
        return cellSize;
    }

    public TerrainSampler sampler() {
        return terrain;
    }

    public int seaLevel() {
        return seaLevel;
    }

    /**
     * One river segment from (ax, az) to (bx, bz), with water level aw/bw and half-width ahw/bhw
     * at each end; springs and ponds are point pieces with a equal to b.
     */
    public record Piece(double ax, double az, double bx, double bz, double aw, double bw,
                        double ahw, double bhw, int basin, double plunge, RiverStyle style) {
        public double minX() { return Math.min(ax, bx); }
        public double maxX() { return Math.max(ax, bx); }
        public double minZ() { return Math.min(az, bz); }
        public double maxZ() { return Math.max(az, bz); }
        public double maxHalfWidth() { return Math.max(ahw, bhw); }
    }

    /** Deterministically jittered node of cell {@code key}: the lowest of five jittered samples. */
    private int[] nodeAt(long key) {
        int[] cached = nodePos.get(key);
        if (cached != null) {
            return cached;
        }
        int cx = HydroMath.unpackX(key);
        int cz = HydroMath.unpackZ(key);
        // Nodes start at the cell centre, e.g. cell (2, -1) with size 100 starts at (250, -50).
        int baseX = cx * cellSize + cellSize / 2;
        int baseZ = cz * cellSize + cellSize / 2;
        int j = jitter();
        // The first candidate uses salts 1 and 2 and the other four use 200..203 and 300..303;
        // strict less-than keeps the earlier candidate on equal heights.
        int bestX = baseX + (int) (HydroMath.f11(seed, cx, cz, 1) * j);
        int bestZ = baseZ + (int) (HydroMath.f11(seed, cx, cz, 2) * j);
        int bestH = heightAt(bestX, bestZ);
        for (int i = 0; i < 4; i++) {
            int px = baseX + (int) (HydroMath.f11(seed, cx, cz, 200 + i) * j);
            int pz = baseZ + (int) (HydroMath.f11(seed, cx, cz, 300 + i) * j);
            int h = heightAt(px, pz);
            if (h < bestH) {
                bestH = h;
                bestX = px;
                bestZ = pz;
            }
        }
        // Cached as {x, z, height}; nodeX, nodeZ and heightOf read slots 0, 1 and 2.
        int[] out = new int[] {bestX, bestZ, bestH};
        nodePos.put(key, out);
        return out;
    }

    public int nodeX(long key) {
        return nodeAt(key)[0];
    }

    public int nodeZ(long key) {
        return nodeAt(key)[1];
    }

    private int jitter() {
        return (int) (cellSize * JITTER_RATIO);
    }

    private int heightOf(long cell) {
        return nodeAt(cell)[2];
    }

    /** Hauteur coarse : échantillonnée sur une grille de 4 blocs, mise en cache. */
    private int heightAt(int x, int z) {
        // Shifting by 2 floors toward negative infinity, so blocks -4..-1 share key -1 and 0..3
        // share key 0.
        long key = HydroMath.pack(x >> 2, z >> 2);
        Integer cached = coarseHeight.get(key);
        if (cached != null) {
            return cached;
        }
        // Past 300000 entries the cache is emptied rather than trimmed; heights are then sampled
        // again.
        if (coarseHeight.size() > 300_000) {
            coarseHeight.clear();
        }
        // Samples the square's corner block, e.g. x = 7 reads x = 4.
        int h = terrain.height((x >> 2) << 2, (z >> 2) << 2);
        coarseHeight.put(key, h);
        return h;
    }

    public boolean isOcean(long cell) {
        return heightOf(cell) <= seaLevel;
    }

    /** Node height with a hashed tie-break, so flat areas still drain. */
    private long rank(long cell) {
        int cx = HydroMath.unpackX(cell);
        int cz = HydroMath.unpackZ(cell);
        // Only the low 16 bits of the hash are kept; with height shifted 20 bits, the tie-break
        // (at most 65535) never outweighs one height unit, e.g. (70 << 20) + 65535 stays below 71
        // << 20.
        long jitter = HydroMath.hash(seed, cx, cz, 17) & 0xFFFFL;
        return ((long) heightOf(cell) << 20) + jitter;
    }

    /** Lowest-ranked neighbour below this cell, or {@link #NONE} for ocean cells and local minima. */
    public long downstreamOf(long cell) {
        Long cached = downstream.get(cell);
        if (cached != null) {
            return cached;
        }
        long result = computeDownstream(cell);
        downstream.put(cell, result);
        return result;
    }

    private long computeDownstream(long cell) {
        // Ocean cells drain nowhere, so every chain stops at the coast.
        if (isOcean(cell)) {
            return NONE;
        }
        int cx = HydroMath.unpackX(cell);
        int cz = HydroMath.unpackZ(cell);
        long best = NONE;
        // Starting from the cell's own rank means only strictly lower neighbours qualify; if none
        // is lower the cell is a pit and keeps NONE.
        long bestRank = rank(cell);
        for (int i = 0; i < 8; i++) {
            long n = HydroMath.pack(cx + DX[i], cz + DZ[i]);
            long r = rank(n);
            if (r < bestRank) {
                bestRank = r;
                best = n;
            }
        }
        return best;
    }

    /** Catchment area in cells including this one; recursion is capped by depth and a visit budget. */
    public int basinOf(long cell) {
        Integer cached = basin.get(cell);
        if (cached != null) {
            return cached;
        }
        // A new budget per top-level call; the array lets nested calls share and decrement one
        // counter.
        int v = computeBasin(cell, 0, new long[] {VISIT_BUDGET});
        basin.put(cell, v);
        return v;
    }

    private int computeBasin(long cell, int depth, long[] budget) {
        // Over depth or budget, the cell counts only itself.
        if (depth >= MAX_BASIN_DEPTH || --budget[0] <= 0) {
            return 1;
        }
        int cx = HydroMath.unpackX(cell);
        int cz = HydroMath.unpackZ(cell);
        int total = 1;
        for (int i = 0; i < 8; i++) {
            long up = HydroMath.pack(cx + DX[i], cz + DZ[i]);
            // A neighbour is upstream exactly when its downstream link points here, so each visit
            // computes downstream links of all eight neighbours.
            if (downstreamOf(up) == cell) {
                Integer memo = basin.get(up);
                if (memo == null) {
                    memo = computeBasin(up, depth + 1, budget);
                    basin.put(up, memo);
                }
                total += memo;
            }
        }
        return total;
    }

    /**
     * Water level per cell, monotone non increasing downstream (no uphill water).
     */
    public double waterOf(long cell) {
        Double cached = water.get(cell);
        if (cached != null) {
            return cached;
        }
        // Walks down until a cell with a known level or a terminal one; chain collects the cells
        // still needing a level, upstream first.
        List<Long> chain = new ArrayList<>();
        long cur = cell;
        while (true) {
            Double memo = water.get(cur);
            if (memo != null) {
                break;
            }
            long down = downstreamOf(cur);
            // At an outlet, a pit or the chain cap the walk ends and the last cell gets a terminal
            // level.
            if (down == NONE || chain.size() >= MAX_CHAIN) {
                water.put(cur, terminalWater(cur));
                break;
            }
            chain.add(cur);
            cur = down;
        }
        // Filled from the downstream end so the level of each cell's downstream neighbour exists
        // before stepWater reads it.
        for (int i = chain.size() - 1; i >= 0; i--) {
            long c = chain.get(i);
            double dw = water.get(downstreamOf(c));
            water.put(c, stepWater(c, dw));
        }
        Double result = water.get(cell);
        return result == null ? terminalWater(cell) : result;
    }

    private double terminalWater(long cell) {
        int h = heightOf(cell);
        // Cells at most one block above sea get the sea level, others one block below their node,
        // e.g. sea 62: height 63 gives 62, height 80 gives 79.
        return h <= seaLevel + 1 ? seaLevel : h - 1;
    }

    /**
     * Caps the level at one below the node and at MAX_RISE above downstream, then keeps it within
     * two above the node and never below downstream. Traces: h 90, down 70 gives min(89, 88) = 88;
     * h 60, down 70 gives 59, raised to 70, capped to 62, raised back to 70.
     */
    private double stepWater(long cell, double downWater) {
        int h = heightOf(cell);
        double w = Math.min(h - 1, downWater + MAX_RISE);
        w = Math.max(w, downWater);
        w = Math.min(w, h + 2);
        return Math.max(w, downWater);
    }

    /**
     * Full width from catchment: basin 1 gives 3.6, raised to 4; basin 100 gives about 45.3, and
     * the cap of 46 is reached just above that.
     */
    public static double widthOf(int basin) {
        return Math.min(Math.max(4.0, 3.6 * Math.pow(basin, 0.55)), 46.0);
    }

    /**
     * Depth grows one block per five of width from 1, e.g. width 10 gives 3, and stops at 8.5 from
     * width 37.5.
     */
    public static double depthOf(double width) {
        return Math.min(1.0 + width * 0.20, 8.5);
    }

    /**
     * Shared empty result for ocean cells, pits too small for a pond and degenerate reaches.
     */
    private static final Piece[] EMPTY = new Piece[0];

    /** Accumulateurs globaux : nombre de biefs par morphologie (diag). */
    private static final AtomicInteger[] STYLE_COUNT =
            new AtomicInteger[RiverStyle.values().length];
    /** Échantillons bruts {pente, bassin, entaille, style, x, z, niveau d'eau}, au plus 4000. */
    private static final ConcurrentLinkedQueue<double[]> STYLE_SAMPLES =
            new ConcurrentLinkedQueue<>();
    /** Cellules parcourues en plus de chaque côté d'une boîte de requête. */
    private static final int SCAN = 2;

    static {
        // Counters are indexed by RiverStyle ordinal, one per style.
        for (int i = 0; i < STYLE_COUNT.length; i++) {
            STYLE_COUNT[i] = new AtomicInteger();
        }
    }

    /** Rapport : décompte par style + statistiques robustes (pente, bassin, entaille) des biefs observés. */
    public static String styleReport() {
        StringBuilder sb = new StringBuilder("morphologies :");
        int total = 0;
        for (var c : STYLE_COUNT) {
            total += c.get();
        }
        for (RiverStyle st : RiverStyle.values()) {
            int n = STYLE_COUNT[st.ordinal()].get();
            sb.append(String.format(Locale.ROOT, " %s=%d (%.0f%%)", st, n,
                    total == 0 ? 0.0 : n * 100.0 / total));
        }
        if (!STYLE_SAMPLES.isEmpty()) {
            // Works on a copy so reaches built meanwhile do not change the figures mid-report.
            List<double[]> all = new ArrayList<>(STYLE_SAMPLES);
            sb.append(" || observe sur ").append(all.size()).append(" biefs :");
            String[] noms = {"pente", "bassin", "entaille"};
            for (int k = 0; k < 3; k++) {
                int kk = k;
                // Quartiles by index into the sorted column, e.g. 10 samples give q1 = v[2], med =
                // v[5], q3 = v[7].
                double[] v = all.stream().mapToDouble(row -> row[kk]).sorted().toArray();
                sb.append(String.format(Locale.ROOT,
                        " | %s min=%.3f q1=%.3f med=%.3f q3=%.3f max=%.3f", noms[k],
                        v[0], v[v.length / 4], v[v.length / 2], v[v.length * 3 / 4], v[v.length - 1]));
            }
            // jusqu'à deux exemples par style : position monde (x, niveau d'eau, z)
            for (RiverStyle st : RiverStyle.values()) {
                // Sample rows hold x at 4, z at 5 and water level at 6, so examples print x,
                // level, z.
                int shown = 0;
                for (double[] a : all) {
                    if ((int) a[3] == st.ordinal() && shown < 2) {
                        sb.append(String.format(Locale.ROOT, " || %s @ %d %d %d",
                                st, (int) a[4], (int) a[6], (int) a[5]));
                        shown++;
                    }
                }
            }
        }
        return sb.toString();
    }

    /** The cell's reach: a polyline toward the downstream node, with a water level per vertex. */
    public Piece[] piecesOf(long cell) {
        Piece[] cached = pieces.get(cell);
        if (cached != null) {
            return cached;
        }
        // Reaches are built once per cell and cached; the build also feeds the static style
        // counters.
        Piece[] built = buildPieces(cell);
        pieces.put(cell, built);
        return built;
    }

    private Piece[] buildPieces(long cell) {
        if (isOcean(cell)) {
            return EMPTY;
        }
        long down = downstreamOf(cell);
        if (down == NONE) {
            // A pit with no lower neighbour becomes a pond, or nothing when its basin is small.
            return pondAt(cell);
        }
        double x0 = nodeX(cell);
        double z0 = nodeZ(cell);
        double x1 = nodeX(down);
        double z1 = nodeZ(down);
        double dist = Math.hypot(x1 - x0, z1 - z0);
        // Nodes less than a block apart would divide by zero in the direction below.
        if (dist < 1.0) {
            return EMPTY;
        }
        // About one vertex per 12 blocks, kept between 4 and 14, e.g. distance 100 gives 8
        // segments.
        int steps = (int) HydroMath.clamp(dist / 12.0, 4, 14);
        int cx = HydroMath.unpackX(cell);
        int cz = HydroMath.unpackZ(cell);
        double ux = (x1 - x0) / dist;
        double uz = (z1 - z0) / dist;
        // courbure du bief : trois flèches autour de la flèche désirée, scorées par la hauteur du
        // terrain en trois points de la courbe (les vallées attirent le cours) ; les extrémités
        // restent les nœuds, donc la continuité entre cellules est préservée.
        double span = Math.min(dist * JITTER_RATIO, 32.0);
        // Desired bend for this cell; the offset is wish times span, and span is capped at 32,
        // e.g. distance 100 gives span 32.
        double wish = HydroMath.f11(seed, cx, cz, 31);
        double bestAmp = wish * span;
        double bestCost = Double.MAX_VALUE;
        // Tries wish - 0.45, wish and wish + 0.45, clamped, moving the control point along the
        // normal (-uz, ux) from the midpoint.
        for (int k = -1; k <= 1; k++) {
            double amp = HydroMath.clamp(wish + k * 0.45, -1.0, 1.0) * span;
            double tkx = (x0 + x1) * 0.5 - uz * amp;
            double tkz = (z0 + z1) * 0.5 + ux * amp;
            double cost = 0.0;
            // Cost is terrain height at t = 0.25, 0.5 and 0.75 of the curve plus a small penalty
            // for leaving the wish, so the lowest route wins; ties keep the earlier candidate.
            for (int i = 1; i <= 3; i++) {
                double t = i / 4.0;
                double omt = 1.0 - t;
                int sx = (int) (omt * omt * x0 + 2 * omt * t * tkx + t * t * x1);
                int sz = (int) (omt * omt * z0 + 2 * omt * t * tkz + t * t * z1);
                cost += heightAt(sx, sz);
            }
            cost += Math.abs(amp - wish * span) * 0.05; // légère pénalité de déviation du désiré
            if (cost < bestCost) {
                bestCost = cost;
                bestAmp = amp;
            }
        }
        double kx = (x0 + x1) * 0.5 - uz * bestAmp;
        double kz = (z0 + z1) * 0.5 + ux * bestAmp;
        // Half-width goes from this cell's basin at the start toward the downstream cell's at the
        // end, so consecutive reaches meet at matching widths.
        int basinUp = basinOf(cell);
        double hw0 = widthOf(basinUp) * 0.5;
        double w0 = waterOf(cell);
        // At a mouth the end widens by 1.45 and its water drops to sea level instead of reading
        // the ocean cell.
        boolean mouth = isOcean(down);
        double hw1 = mouth ? hw0 * 1.45 : widthOf(basinOf(down)) * 0.5;
        double w1 = mouth ? seaLevel : waterOf(down);
        double[] px = new double[steps + 1];
        double[] pz = new double[steps + 1];
        double[] prof = new double[steps + 1];
        double[] hw = new double[steps + 1];
        // t = 0 and t = 1 land exactly on the two nodes, so this reach joins the downstream cell's
        // reach.
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double omt = 1.0 - t;
            px[i] = omt * omt * x0 + 2 * omt * t * kx + t * t * x1;
            pz[i] = omt * omt * z0 + 2 * omt * t * kz + t * t * z1;
            // half-width varies gently along the reach
            double breathe = 1.0 + 0.18 * HydroMath.wobble(seed, cx * 7919 + cz * 31 + 44, t * 3.0);
            hw[i] = HydroMath.lerp(hw0, hw1, t) * breathe;
        }
        // niveau d'eau par vertex : descend par paliers de `step` pour rester sous le terrain local (+2)
        // et sous la pente linéaire amont-aval, sans jamais passer sous le niveau aval.
        double cur = w0;
        // Both end levels are fixed: the start at this cell's level here, the end at w1 after the
        // loop.
        prof[0] = w0;
        double total = w0 - w1;
        // Stair height is a fifth of twice the total fall, kept within 1..8, e.g. a fall of 10
        // gives 4 and a fall of 1 gives 1.
        double step = HydroMath.clamp(total / 2.5, 1.0, 8.0);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            double bx = px[i];
            double bz = pz[i];
            // Bank probes land two blocks beyond the half-width.
            double side = hw[i] + 2.0;
            // terrain le plus bas entre l'axe et les deux berges
            double nx = i < steps ? (px[i + 1] - px[i - 1]) : 0.0;
            double nz = i < steps ? (pz[i + 1] - pz[i - 1]) : 0.0;
            double nl = Math.hypot(nx, nz);
            int ground = heightAt((int) bx, (int) bz);
            // Narrow reaches of half-width 4 or less only test the axis.
            if (nl > 1e-6 && hw[i] > 4.0) {
                double ox = (-nz / nl) * side;
                double oz = (nx / nl) * side;
                ground = Math.min(ground, heightAt((int) (bx + ox), (int) (bz + oz)));
                ground = Math.min(ground, heightAt((int) (bx - ox), (int) (bz - oz)));
            }
            double allowed = Math.min(HydroMath.lerp(w0, w1, t), ground + 2);
            // The level drops in whole stairs, e.g. cur 80, allowed 73.5, stair 4 gives ceil(6.5 /
            // 4) = 2 stairs and a level of 72.
            if (cur > allowed) {
                double drops = Math.ceil((cur - allowed) / step);
                cur -= drops * step;
            }
            // Never below the downstream level, so the profile stays non-increasing from w0 to w1.
            prof[i] = Math.max(cur, w1);
            cur = prof[i];
        }
        prof[steps] = w1;
        // source = flaque circulaire sur le nœud, au niveau du départ du bief
        boolean spring = basinUp <= 1;
        Piece[] out = new Piece[spring ? steps + 1 : steps];
        int base = 0;
        if (spring) {
            // Radius is 2.4 plus a hashed value times 1.8.
            double radius = 2.4 + HydroMath.f01(seed, cx, cz, 211) * 1.8;
            out[0] = new Piece(x0, z0, x0, z0, w0, w0, radius, radius, basinUp, 0.0, RiverStyle.CALM);
            base = 1;
        }
        // style du bief : pente moyenne, bassin et entaille moyenne dans le terrain
        double fallTotal = Math.max(0.0, prof[0] - prof[steps]);
        // Mean grade is the drop between the end levels over the straight node distance, with at
        // least one block as divisor.
        double gradeAvg = fallTotal / Math.max(1.0, dist);
        double cutSum = 0.0;
        int cutN = 0;
        // Samples about five vertices for incision, e.g. 8 steps give stride 2 and vertices 0, 2,
        // 4, 6, 8.
        int stride = Math.max(1, steps / 4);
        for (int i = 0; i <= steps; i += stride) {
            cutSum += heightAt((int) px[i], (int) pz[i]) - prof[i];
            cutN++;
        }
        double cutAvg = cutSum / Math.max(1, cutN);
        RiverStyle style = RiverStyle.choose(gradeAvg, basinUp, cutAvg,
                HydroMath.f01(seed, cx, cz, 419));
        STYLE_COUNT[style.ordinal()].incrementAndGet();
        // Keeps about 4000 samples, each taken at the middle vertex of the reach.
        if (STYLE_SAMPLES.size() < 4000) {
            STYLE_SAMPLES.add(new double[] {gradeAvg, basinUp, cutAvg, style.ordinal(),
                    px[steps / 2], pz[steps / 2], prof[steps / 2]});
        }
        // Segment i runs from vertex i to i + 1; its plunge is the fall from vertex i - 1 to i,
        // kept only from 2.5 blocks, and half-widths are scaled by the style.
        for (int i = 0; i < steps; i++) {
            double plunge = i == 0 ? 0.0 : Math.max(0.0, prof[i - 1] - prof[i]);
            out[base + i] = new Piece(px[i], pz[i], px[i + 1], pz[i + 1], prof[i], prof[i + 1],
                    hw[i] * style.widthMul, hw[i + 1] * style.widthMul, basinUp,
                    plunge >= 2.5 ? plunge : 0.0, style);
        }
        if (mouth) {
            // Delta arms are appended after the main segments and the spring, if any.
            out = withDelta(out, basinUp, px, pz, prof, hw, steps, cx, cz);
        }
        return out;
    }

    /** Embouchure d'un grand fleuve : ajoute de 1 à 3 bras de delta tressés descendant au niveau de la mer. */
    private Piece[] withDelta(Piece[] main, int basinUp, double[] px, double[] pz, double[] prof,
                              double[] hw, int steps, int cx, int cz) {
        // Only catchments RiverKind ranks as great rivers fork.
        if (RiverKind.of(basinUp) != RiverKind.GREAT_RIVER) {
            return main;
        }
        // One plus a hashed value times 2.99, truncated, gives the arm count.
        int arms = 1 + (int) (HydroMath.f01(seed, cx, cz, 313) * 2.99);
        // Arms branch at 45% of the reach, at least vertex 1, e.g. 8 steps branch at vertex 3.
        int bi = Math.max(1, (int) (steps * 0.45));
        double bx = px[bi];
        double bz = pz[bi];
        double ex0 = px[steps];
        double ez0 = pz[steps];
        double dx = ex0 - bx;
        double dz = ez0 - bz;
        double len = Math.hypot(dx, dz);
        // A branch point within 8 blocks of the mouth gives no room for arms.
        if (len < 8.0) {
            return main;
        }
        // Unit normal to the branch-to-mouth line; arm ends spread along it.
        double nx = -dz / len;
        double nz = dx / len;
        final int SEG = 4;
        Piece[] out = new Piece[main.length + arms * SEG];
        System.arraycopy(main, 0, out, 0, main.length);
        int at = main.length;
        for (int a = 0; a < arms; a++) {
            // Arms alternate sides and a / 2 truncates, so arm 0 goes +1, arm 1 goes -1 and arm 2
            // goes +2 spreads.
            int sign = (a % 2 == 0) ? 1 : -1;
            double rank = 1.0 + a / 2;
            double spread = sign * rank * (hw[bi] * 1.9 + 11.0);
            double ex = ex0 + nx * spread;
            double ez = ez0 + nz * spread;
            // The control point is pushed a further 0.45 spread outward, so arms bow away from the
            // main channel.
            double kx2 = (bx + ex) * 0.5 + nx * spread * 0.45;
            double kz2 = (bz + ez) * 0.5 + nz * spread * 0.45;
            // Arm water runs linearly from the branch vertex level to sea level; widths narrow to
            // 0.62 and 0.58 of the main channel.
            double aw0 = prof[bi];
            double ahw0 = hw[bi] * 0.62;
            double ahw1 = hw[steps] * 0.58;
            for (int i = 0; i < SEG; i++) {
                double t0 = i / (double) SEG;
                double t1 = (i + 1) / (double) SEG;
                double[] pt0 = bezier(bx, bz, kx2, kz2, ex, ez, t0);
                double[] pt1 = bezier(bx, bz, kx2, kz2, ex, ez, t1);
                out[at++] = new Piece(pt0[0], pt0[1], pt1[0], pt1[1],
                        HydroMath.lerp(aw0, seaLevel, t0), HydroMath.lerp(aw0, seaLevel, t1),
                        HydroMath.lerp(ahw0, ahw1, t0), HydroMath.lerp(ahw0, ahw1, t1),
                        basinUp, 0.0, RiverStyle.BRAIDED);
            }
        }
        return out;
    }

    /**
     * Quadratic Bezier point at t from start, control point and end.
     */
    private static double[] bezier(double x0, double z0, double kx, double kz,
                                   double x1, double z1, double t) {
        double omt = 1.0 - t;
        return new double[] {
                omt * omt * x0 + 2 * omt * t * kx + t * t * x1,
                omt * omt * z0 + 2 * omt * t * kz + t * t * z1
        };
    }

    private Piece[] pondAt(long cell) {
        int basinHere = basinOf(cell);
        // Pits fed only by themselves get no pond.
        if (basinHere < 2) {
            return EMPTY;
        }
        double x = nodeX(cell);
        double z = nodeZ(cell);
        // Pond radius is 2.4 river widths, at most 44, e.g. basin 10 gives width about 12.8 and
        // radius about 30.6.
        double r = Math.min(widthOf(basinHere) * 2.4, 44.0);
        double w = waterOf(cell);
        return new Piece[] {new Piece(x, z, x, z, w, w, r, r, basinHere, 0.0, RiverStyle.CALM)};
    }

    /** Pieces of the cells around the box whose bounds, padded by half-width and margin, touch the box. */
    public List<Piece> piecesInBox(double minX, double minZ, double maxX, double maxZ, double margin) {
        // floorDiv keeps negative coordinates in the right cell; SCAN extra cells catch reaches
        // that start in a cell outside the box but cross it.
        int c0x = Math.floorDiv((int) Math.floor(minX), cellSize) - SCAN;
        int c1x = Math.floorDiv((int) Math.floor(maxX), cellSize) + SCAN;
        int c0z = Math.floorDiv((int) Math.floor(minZ), cellSize) - SCAN;
        int c1z = Math.floorDiv((int) Math.floor(maxZ), cellSize) + SCAN;
        List<Piece> out = new ArrayList<>();
        for (int cx = c0x; cx <= c1x; cx++) {
            for (int cz = c0z; cz <= c1z; cz++) {
                for (Piece p : piecesOf(HydroMath.pack(cx, cz))) {
                    // A bounding-box test padded by half-width and margin; it may keep pieces that
                    // do not quite reach the box.
                    double pad = p.maxHalfWidth() + margin;
                    if (p.maxX() + pad < minX || p.minX() - pad > maxX
                            || p.maxZ() + pad < minZ || p.minZ() - pad > maxZ) {
                        continue;
                    }
                    out.add(p);
                }
            }
        }
        return out;
    }

    /** True si la liste de reaches du chunk est déjà construite (sans la déclencher). */
    public boolean isChunkCached(int chunkX, int chunkZ) {
        return chunkPieces.containsKey(HydroMath.pack(chunkX, chunkZ));
    }

    /** Reaches du chunk depuis le cache, ou null si pas encore construites (pas de calcul). */
    public List<Piece> cachedPiecesForChunk(int chunkX, int chunkZ) {
        return chunkPieces.get(HydroMath.pack(chunkX, chunkZ));
    }

    /** Pieces near the chunk (margin {@link #QUERY_MARGIN}), cached per chunk; the per-column query path. */
    public List<Piece> piecesForChunk(int chunkX, int chunkZ) {
        long key = HydroMath.pack(chunkX, chunkZ);
        List<Piece> cached = chunkPieces.get(key);
        if (cached != null) {
            return cached;
        }
        // Past 16384 chunks the whole cache is dropped; lists are rebuilt on demand.
        if (chunkPieces.size() > 16_384) {
            chunkPieces.clear();
        }
        // A chunk spans 16 blocks, so the box covers block 0..15 of it.
        int x0 = chunkX << 4;
        int z0 = chunkZ << 4;
        List<Piece> built = piecesInBox(x0, z0, x0 + 15, z0 + 15, QUERY_MARGIN);
        chunkPieces.put(key, built);
        return built;
    }

    public RiverSample sample(double x, double z) {
        // Flooring before the shift puts negative coordinates in the right chunk, e.g. x = -0.5
        // lands in chunk -1.
        return sample(x, z, piecesForChunk((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4));
    }

    /**
     * Returns null for no candidates, otherwise the piece whose edge, not axis, is nearest the
     * point.
     */
    public RiverSample sample(double x, double z, List<Piece> candidates) {
        Piece best = null;
        double bestScore = Double.MAX_VALUE;
        double bestT = 0;
        double bestDist = 0;
        double bestSide = 0;
        for (Piece p : candidates) {
            double vx = p.bx() - p.ax();
            double vz = p.bz() - p.az();
            double len2 = vx * vx + vz * vz;
            // Projection onto the segment, clamped to 0..1; point pieces use t = 0.
            double t = len2 <= 1e-6 ? 0.0 : ((x - p.ax()) * vx + (z - p.az()) * vz) / len2;
            t = HydroMath.clamp(t, 0.0, 1.0);
            double qx = p.ax() + vx * t;
            double qz = p.az() + vz * t;
            double d = Math.hypot(x - qx, z - qz);
            double hw = HydroMath.lerp(p.ahw(), p.bhw(), t);
            // score = distance to the edge of the piece, not to its axis
            double score = d - hw;
            if (score < bestScore) {
                bestScore = score;
                best = p;
                bestT = t;
                bestDist = d;
                // Signed by the cross product of the segment direction and the offset to the
                // point, so each bank gets one sign.
                bestSide = Math.signum(vx * (z - qz) - vz * (x - qx)) * d;
            }
        }
        if (best == null) {
            return null;
        }
        double hw = HydroMath.lerp(best.ahw(), best.bhw(), bestT);
        double vx = best.bx() - best.ax();
        double vz = best.bz() - best.az();
        double len = Math.hypot(vx, vz);
        // Point pieces carry no flow direction, drop or plunge.
        if (len < 1e-6) {
            // pièce ponctuelle (source/étang) : contour ondulé par du bruit selon la direction,
            // pas un cercle parfait.
            double lobe = 1.0;
            if (bestDist > 1e-6) {
                double ux = (x - best.ax()) / bestDist;
                double uz = (z - best.az()) / bestDist;
                lobe += 0.34 * HydroMath.noise2(seed, 131, ux * 1.7, uz * 1.7)
                        + 0.16 * HydroMath.noise2(seed, 137, ux * 3.9, uz * 3.9);
            }
            // Lake depth uses the river depth rule with an extra cap of 6.5.
            double lakeDepth = Math.min(depthOf(hw * 2.0), 6.5);
            return new RiverSample(bestDist, hw * lobe, lakeDepth, best.aw(), 0, 0,
                    best.basin(), bestDist, 0, 0, 0, best.style());
        }
        // niveau d'eau sur le bief : chute franche à 35 % du bief si la pente est forte, sinon niveau
        // arrondi au bloc inférieur, avec la distance restante jusqu'au prochain palier d'un bloc.
        double reach = best.aw() - best.bw();
        double grade = reach / len;
        double wl;
        double drop;
        double pastStep;
        // Steep reaches fall at one step 35% along, e.g. aw 70, bw 66, length 6 gives grade 0.67;
        // pastStep is negative before the fall.
        if (grade >= 0.5 && reach >= 2.5) {
            double at = 0.35;
            wl = bestT < at ? best.aw() : best.bw();
            drop = reach;
            pastStep = (bestT - at) * len;
        } else {
            // Gentle reaches report the floored level and the distance to the next one-block step,
            // e.g. ideal 70.3, fall 2, length 20 gives 0.7 * 20 / 2 = 7.
            double ideal = HydroMath.lerp(best.aw(), best.bw(), bestT);
            wl = Math.floor(ideal);
            if (reach <= 0.05) {
                drop = 0.0;
                pastStep = 0.0;
            } else {
                drop = 1.0;
                double frac = ideal - Math.floor(ideal);
                pastStep = (1.0 - frac) * len / reach;
            }
        }
        // la chute s'atténue le long du bief jusqu'à 15 % à l'aval
        double plunge = best.plunge() * Math.max(0.0, 1.0 - bestT * 0.85);
        return new RiverSample(bestDist, hw, depthOf(hw * 2.0) * best.style().depthMul, wl,
                vx / len, vz / len, best.basin(), bestSide, plunge, drop, pastStep, best.style());
    }

    /**
     * Sizes of the per-instance caches for diagnostics.
     */
    public String stats() {
        return "noeuds=" + nodePos.size() + " coarse=" + coarseHeight.size() + " basins="
                + basin.size() + " reaches=" + pieces.size();
    }
}
