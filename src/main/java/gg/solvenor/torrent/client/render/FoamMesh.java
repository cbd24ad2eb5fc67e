package gg.solvenor.torrent.client.render;

import gg.solvenor.torrent.TorrentConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3610;
import net.minecraft.class_638;
import net.minecraft.class_761;

/**
 * Per-bake snapshot of water-surface effect records built from the {@link WaterScan} surface columns.
 *
 * <p>Each record is {@code [x,y,z, alpha, u,v, dirX,dirZ]} in one of four buffers (shore, swell, streak,
 * bubble), each with a parallel packed light buffer. Fall columns and curtain records (drops next to
 * flowing neighbours) are gathered alongside for a separate pass.</p>
 */
@Environment(EnvType.CLIENT)
public final class FoamMesh {

    /** Floats per record: pos(3) + alpha(1) + uv(2) + dir(2). */
    public static final int STRIDE = 8;

    /** Max records per buffer. */
    private static final int CAP = 12_000;

    /** Records dimmer than this are not emitted at all. */
    private static final float MIN_ALPHA = 0.05f;

    /** Heights above the block base for each layer, staggered so the layers don't z-fight. */
    public static final float Y_SWELL = 0.900f;
    /**
     * Each layer sits 0.003 above the previous one.
     */
    public static final float Y_STREAK = 0.903f;
    public static final float Y_SHORE = 0.906f;
    public static final float Y_BUBBLE = 0.909f;

    /** Normalised tile width/height in an atlas grid of 8 columns x 16 rows. */
    private static final float TILE_U = 0.125f;
    /**
     * These are 1/8 and 1/16 of the atlas.
     */
    private static final float TILE_V = 0.0625f;

    /** Small inset, in blocks. */
    public static final float INSET = 0.0015f;

    private FoamMesh() {}

    // Record buffers, CAP * STRIDE floats each.
    private static final float[] SHORE = new float[CAP * STRIDE];
    private static final float[] SWELL = new float[CAP * STRIDE];
    private static final float[] STREAK = new float[CAP * STRIDE];
    private static final float[] BUBBLE = new float[CAP * STRIDE];

    // Per-record packed light, sampled one block above the column, parallel to the buffers above.
    private static final int[] SHORE_LIGHT = new int[CAP];
    private static final int[] SWELL_LIGHT = new int[CAP];
    private static final int[] STREAK_LIGHT = new int[CAP];
    private static final int[] BUBBLE_LIGHT = new int[CAP];
    private static int shoreCount, swellCount, streakCount, bubbleCount;

    // Fall columns flagged by FlowMap, 3 ints each (x, y, z).
    private static final int FALL_CAP = 512;
    private static final int[] FALLS = new int[FALL_CAP * 3];
    private static int fallCount;

    private static final int CURTAIN_CAP = 384;

    public static int fallCount() { return fallCount; }
    /**
     * Valid indices run from 0 up to, but not including, fallCount().
     */
    public static int fallX(int i) { return FALLS[i * 3]; }
    public static int fallY(int i) { return FALLS[i * 3 + 1]; }
    public static int fallZ(int i) { return FALLS[i * 3 + 2]; }

    /** Curtain records, 5 ints each: x, z, top surface y, landing y, direction index of the dropping neighbour. */
    private static final int[] CURTAINS = new int[CURTAIN_CAP * 5];
    private static int curtainCount;
    /** Bake counter — the curtain scan refreshes only every 10th bake; between scans the previous curtains persist. */
    private static int curtainAge;
    /** Light at each curtain head, captured during the scan. */
    private static final int[] CURTAIN_LIGHT = new int[CURTAIN_CAP];

    public static int curtainCount() { return curtainCount; }
    /**
     * The field index runs from 0 to 4, in the order listed for CURTAINS.
     */
    public static int curtain(int i, int field) { return CURTAINS[i * 5 + field]; }
    public static int curtainLight(int i) { return CURTAIN_LIGHT[i]; }
    private static final class_2338.class_2339 LIGHT_POS = new class_2338.class_2339();

    // Streak UV scale along the flow and across it; bubble UV scale in both directions.
    public static final double STREAK_ALONG = 5.0;
    public static final double STREAK_ACROSS = 2.6;
    public static final double BUBBLE_SCALE = 9.0;

    public static float[] shore()  { return SHORE; }
    public static float[] swell()  { return SWELL; }
    public static float[] streak() { return STREAK; }

    public static int[] shoreLight()  { return SHORE_LIGHT; }
    public static int[] swellLight()  { return SWELL_LIGHT; }
    public static int[] streakLight() { return STREAK_LIGHT; }

    public static int shoreCount()  { return shoreCount; }
    public static int swellCount()  { return swellCount; }
    public static int streakCount() { return streakCount; }

    public static float[] bubble()    { return BUBBLE; }
    public static int[] bubbleLight() { return BUBBLE_LIGHT; }
    public static int bubbleCount()   { return bubbleCount; }

    /** Drop every snapshot's records. */
    public static void clear() {
        // curtainAge is not reset here, so the scan cadence continues after a clear.
        shoreCount = swellCount = streakCount = bubbleCount = fallCount = curtainCount = 0;
    }

    /**
     * Build this snapshot's records from the shared {@link WaterScan} surface columns. Records fade out
     * toward the draw radius rather than being hard-culled.
     */
    public static void bake(class_638 world, TorrentConfig cfg, double time, double camX, double camZ) {
        shoreCount = swellCount = streakCount = bubbleCount = fallCount = 0;
        // The first bake scans, then bakes 10, 20 and so on. The counter advances even when the
        // early return below is taken.
        boolean scanCurtains = (curtainAge++ % 10) == 0;
        // On non-scan bakes, curtainCount is kept so that the previous curtains can still be read.
        if (scanCurtains) curtainCount = 0;
        final int n = WaterScan.count();
        if (n == 0) return;

        // Shrink the draw radius with the effect budget when adaptive effects are on.
        final int radius = cfg.adaptiveFx ? Math.max(6, (int) (cfg.foamRadius * FxBudget.scale())) : cfg.foamRadius;
        double phase = Swell.phase(time);
        for (int i = 0; i < n; i++) {
            int x = WaterScan.x(i);
            int y = WaterScan.y(i);
            int z = WaterScan.z(i);
            float fade = distanceFade(x - camX, z - camZ, radius);
            if (fade <= 0f) continue;  // beyond the draw radius — emit nothing for this column

            int mask = WaterScan.mask(i);
            int corners = WaterScan.corners(i);
            boolean falling = FlowMap.isFall(x, z);

            // Tile index from the edge mask, else from the corner bits.
            int tile;
            if (mask != 0) {
                tile = mask;
            } else if (corners != 0) {
                tile = Integer.bitCount(corners) == 1 ? 16 + Integer.numberOfTrailingZeros(corners) : 20;
            } else {
                tile = 0;
            }

            // Once FALL_CAP is reached, further falls are silently dropped for this bake.
            if (falling && fallCount < FALL_CAP) {
                int o = fallCount * 3;
                FALLS[o] = x;
                FALLS[o + 1] = y;
                FALLS[o + 2] = z;
                fallCount++;
            }
            double amp = Swell.amplitude(x, z, time);

            // The light over this column, sampled once and shared by whichever effects emit here.
            int light = -1;

            // Curtains: the flowing neighbour with the deepest drop (more than one block) gets a record.
            if (cfg.shoreFoam && scanCurtains && curtainCount < CURTAIN_CAP) {
                // Because bestDrop starts at 1, only drops of at least 2 blocks qualify. The
                // strict > keeps the first direction on a tie.
                int bestDir = -1, bestDrop = 1, bestY = 0;
                for (int d = 0; d < 4; d++) {
                    // Directions map as 0 = -z, 1 = +x, 2 = +z, 3 = -x.
                    int ncx = x + (d == 1 ? 1 : d == 3 ? -1 : 0);
                    int ncz = d == 0 ? z - 1 : d == 2 ? z + 1 : z;
                    if (!WaterScan.isFlowing(ncx, ncz)) continue;
                    // If nothing is found within 20 blocks, land stays at y, the drop is 0 and the
                    // neighbour is skipped.
                    int land = y;
                    // Landing is the first still fluid or non-air, fluid-free block within 20 below.
                    for (int fy = y - 1; fy >= y - 20; fy--) {
                        class_2680 st = world.method_8320(LIGHT_POS.method_10103(ncx, fy, ncz));
                        class_3610 fs = st.method_26227();
                        if (fs.method_15771() || (fs.method_15769() && !st.method_26215())) { land = fy; break; }
                    }
                    if (y - land > bestDrop) {
                        bestDrop = y - land;
                        bestDir = d;
                        bestY = land;
                    }
                }
                if (bestDir >= 0) {
                    int o = curtainCount * 5;
                    CURTAINS[o] = x;
                    CURTAINS[o + 1] = z;
                    CURTAINS[o + 2] = y;
                    CURTAINS[o + 3] = bestY;
                    CURTAINS[o + 4] = bestDir;
                    // Passing -1 forces a fresh sample, because a curtain is recorded before any
                    // effect has cached the light.
                    CURTAIN_LIGHT[curtainCount] = light(world, x, y, z, -1);
                    curtainCount++;
                }
            }

            double angle = FlowMap.angleAt(x, z);
            // Intensity is only read when there is flow, so NaN angles give 0.
            double intensity = Double.isNaN(angle) ? 0.0 : FlowMap.intensityAt(x, z);
            boolean bubbling = cfg.shoreFoam && (falling || intensity > 0.55) && !Double.isNaN(angle);

            // Falls and strong flow get bubbles instead of a streak.
            if (bubbling) {
                // Strong flow just above 0.55 stays under MIN_ALPHA. Even at full fade, intensity
                // below about 0.596 emits no bubble, and no streak either, since bubbling is
                // already set.
                float alpha = (float) (falling ? 0.62 : (intensity - 0.55) * 1.1) * fade;
                if (alpha >= MIN_ALPHA) {
                    double ca = Math.cos(angle), sa = Math.sin(angle);
                    double scroll = time * 0.016;
                    // Coordinates are rotated into the flow frame, with u along the flow and v
                    // across it. Subtracting scroll moves the pattern downstream.
                    float u0 = wrap01((x * ca + z * sa) / BUBBLE_SCALE - scroll);
                    float v0 = wrap01((-x * sa + z * ca) / BUBBLE_SCALE);
                    light = light(world, x, y, z, light);
                    push(BUBBLE, BUBBLE_LIGHT, bubbleCount, x, Y_BUBBLE + y, z, alpha, u0, v0, (float) ca, (float) sa, light);
                    // push() ignores an index at or past CAP, and the count stops at CAP, so extra
                    // records are dropped.
                    if (bubbleCount < CAP) bubbleCount++;
                }
            }

            // Flow streak: bands scrolling down the flow direction, faster with stronger flow.
            if (cfg.riverStreaks && !bubbling && !Double.isNaN(angle)) {
                // Before fading, alpha runs from 0.16 at zero intensity to 0.58 at full intensity.
                float alpha = (float) (0.16 + 0.42 * intensity) * fade;
                if (alpha >= MIN_ALPHA) {
                    double ca = Math.cos(angle), sa = Math.sin(angle);
                    // The scroll rate rises from 0.022 to 0.077 as intensity goes from 0 to 1.
                    double scroll = time * (0.022 + 0.055 * intensity);
                    float u0 = wrap01((x * ca + z * sa) / STREAK_ALONG - scroll);
                    float v0 = wrap01((-x * sa + z * ca) / STREAK_ACROSS);
                    light = light(world, x, y, z, light);
                    push(STREAK, STREAK_LIGHT, streakCount, x, Y_STREAK + y, z, alpha, u0, v0, (float) ca, (float) sa, light);
                    if (streakCount < CAP) streakCount++;
                }
            }

            // Shore foam: the tile of this column's edge or corner shape, brighter where a wash passes.
            if (cfg.shoreFoam && tile != 0) {
                float alpha = (float) (0.35 + 0.5 * Swell.wash(x, z, time)) * fade;
                if (alpha >= MIN_ALPHA) {
                    // The tile's cell in the 8 x 16 atlas, inset so neighbouring cells never bleed in.
                    float u0 = (tile % 8) * TILE_U + INSET;
                    float v0 = (tile / 8) * TILE_V + INSET;
                    light = light(world, x, y, z, light);
                    push(SHORE, SHORE_LIGHT, shoreCount, x, Y_SHORE + y, z, alpha, u0, v0, 0f, 0f, light);
                    if (shoreCount < CAP) shoreCount++;
                }
            }

            // Swell: a faint, wide sheen drawn on the fixed swell axes, scrolling with the phase.
            float swellAlpha = (float) (0.22 * amp) * fade;
            if (swellAlpha >= MIN_ALPHA) {
                float u0 = wrap01(Swell.along(x, z) / Swell.WAVELENGTH - phase);
                float v0 = wrap01(Swell.across(x, z) / Swell.BANDWIDTH);
                light = light(world, x, y, z, light);
                push(SWELL, SWELL_LIGHT, swellCount, x, Y_SWELL + y, z, swellAlpha, u0, v0,
                        (float) Swell.COS, (float) Swell.SIN, light);
                if (swellCount < CAP) swellCount++;
            }
        }
    }

    /** Cached light if present, else the packed light one block above the column. */
    private static int light(class_638 world, int x, int y, int z, int cached) {
        return cached >= 0 ? cached : class_761.method_23794(world, LIGHT_POS.method_10103(x, y + 1, z));
    }

    private static void push(float[] buf, int[] lightBuf, int index, float x, float y, float z, float alpha,
                             float u, float v, float dx, float dz, int light) {
        if (index >= CAP) return;
        int o = index * STRIDE;
        buf[o] = x; buf[o + 1] = y; buf[o + 2] = z; buf[o + 3] = alpha;
        buf[o + 4] = u; buf[o + 5] = v;
        buf[o + 6] = dx; buf[o + 7] = dz;
        lightBuf[index] = light;
    }

    /** Full strength near the camera, fading to 0 over the last 8 blocks before the draw radius. */
    private static float distanceFade(double dx, double dz, int radius) {
        // Comparing squared distances avoids a sqrt for columns outside the radius.
        double d2 = dx * dx + dz * dz;
        double r = radius;
        if (d2 >= r * r) return 0f;
        // For example, with radius 24, a distance of 20 gives t = 0.5, and any distance of 16 or
        // less gives full strength.
        double t = (r - Math.sqrt(d2)) / 8.0;
        return t >= 1.0 ? 1f : (float) t;
    }

    private static float wrap01(double v) {
        // Java's % keeps the sign of the dividend, so -0.25 becomes 0.75 after the correction.
        double m = v % 1.0;
        if (m < 0.0) m += 1.0;
        return (float) m;
    }
}
