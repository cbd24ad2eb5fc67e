package gg.solvenor.torrent.client.render;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_638;

/**
 * Scans the water surfaces around the observer.
 *
 * <p>Each tick walks one slice of the surrounding area, caches per column only what foam
 * needs — the surface height, whether it flows, and which edges and corners border
 * non-water — and rebuilds a compact list of still-water columns for the renderer.
 */
@Environment(EnvType.CLIENT)
public final class WaterScan {

    /**
     * Sentinel for "no water here". A packed column is never negative, so it can never equal this
     * value.
     */
    private static final int NO_WATER = Integer.MIN_VALUE;
    /** Flag bit stored above the height bits of a packed column. */
    private static final int FLOWING = 1 << 20;

    /** Rows are refreshed in eight slices, so a full sweep takes eight ticks. */
    private static final int SLICES = 8;

    private static final Long2IntOpenHashMap CELLS = new Long2IntOpenHashMap();
    private static int slice;

    // Render snapshot, rebuilt at the end of every tick.
    private static int[] xs = new int[4096];
    private static int[] ys = new int[4096];
    private static int[] zs = new int[4096];
    private static byte[] masks = new byte[4096];
    private static int count;

    static {
        CELLS.defaultReturnValue(NO_WATER);
    }

    private WaterScan() {}

    public static int count() {
        return count;
    }

    public static int x(int i) {
        return xs[i];
    }

    public static int y(int i) {
        return ys[i];
    }

    public static int z(int i) {
        return zs[i];
    }

    public static int mask(int i) {
        return masks[i] & 0xF;
    }

    public static int corners(int i) {
        // A byte sign-extends when bit 7 is set, so the mask after the shift keeps only the four
        // corner bits.
        return (masks[i] >> 4) & 0xF;
    }

    /** Top water surface at a world column, or {@link #NO_WATER} if that column has none. */
    public static int surfaceAt(int x, int z) {
        int packed = CELLS.get(pack(x, z));
        if (packed == NO_WATER) {
            return NO_WATER;
        }
        // Height sits in bits 8 to 19, offset by 2048. For example, a surface at y = 62 is stored
        // as 2110.
        return ((packed >> 8) & 0xFFF) - 2048;
    }

    /** Whether the column is flowing rather than still water. */
    public static boolean isFlowing(int x, int z) {
        int packed = CELLS.get(pack(x, z));
        return packed != NO_WATER && (packed & FLOWING) != 0;
    }

    public static void clear() {
        CELLS.clear();
        count = 0;
    }

    /** Refreshes one slice of the area and rebuilds the snapshot. */
    public static void tick(class_638 world, int centerX, int centerZ, int radius) {
        // One mutable position is reused for every column. scan() overwrites it on each lookup.
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int dz = -radius; dz <= radius; dz++) {
            // Keeps only rows in the current slice. floorMod keeps negative offsets in range, for
            // example dz = -1 falls in slice 7.
            if (Math.floorMod(dz, SLICES) != slice) {
                continue;
            }
            int z = centerZ + dz;
            for (int dx = -radius; dx <= radius; dx++) {
                int x = centerX + dx;
                // Columns without water are stored too, as the sentinel, so every column in the
                // square gets an entry.
                CELLS.put(pack(x, z), scan(world, pos, x, z));
            }
        }
        slice = (slice + 1) % SLICES;

        // Columns drift out of range as the observer moves; without a bound the map would
        // keep growing.
        if (CELLS.size() > 120_000) {
            // After this, only the current slice is repopulated. The snapshot stays sparse until a
            // full eight-tick sweep has run.
            CELLS.clear();
        }
        rebuild(centerX, centerZ, radius);
    }

    private static void rebuild(int centerX, int centerZ, int radius) {
        count = 0;
        // The square is scanned, but only columns within the circle of this radius reach the
        // snapshot.
        int r2 = radius * radius;
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                if (dx * dx + dz * dz > r2) {
                    continue;
                }
                int packed = CELLS.get(pack(centerX + dx, centerZ + dz));
                // Flowing water is kept in the map for lookups but left out of the render list.
                if (packed == NO_WATER || (packed & FLOWING) != 0) {
                    continue;
                }
                if (count == xs.length) {
                    grow();
                }
                xs[count] = centerX + dx;
                zs[count] = centerZ + dz;
                ys[count] = ((packed >> 8) & 0xFFF) - 2048;
                // Low byte: edge bits 0 to 3, corner bits 4 to 7.
                masks[count] = (byte) (packed & 0xFF);
                count++;
            }
        }
    }

    private static void grow() {
        int n = xs.length * 2;
        int[] nx = new int[n];
        int[] ny = new int[n];
        int[] nz = new int[n];
        byte[] nm = new byte[n];
        System.arraycopy(xs, 0, nx, 0, xs.length);
        System.arraycopy(ys, 0, ny, 0, ys.length);
        System.arraycopy(zs, 0, nz, 0, zs.length);
        System.arraycopy(masks, 0, nm, 0, masks.length);
        xs = nx;
        ys = ny;
        zs = nz;
        masks = nm;
    }

    /**
     * Edge offsets by bit: 0 is z-1, 1 is x+1, 2 is z+1, 3 is x-1. Diagonals: 0 is (+1,-1), 1 is
     * (+1,+1), 2 is (-1,+1), 3 is (-1,-1).
     */
    private static final int[] NX = {0, 1, 0, -1};
    private static final int[] NZ = {-1, 0, 1, 0};
    private static final int[] DX = {1, 1, -1, -1};
    private static final int[] DZ = {-1, 1, 1, -1};

    private static int scan(class_638 world, class_2338.class_2339 pos, int x, int z) {
        // The check uses chunk coordinates. If it fails, the column is recorded as no water.
        if (!world.method_8393(x >> 4, z >> 4)) {
            return NO_WATER;
        }
        // One below the heightmap value is the topmost block. The bounds check also keeps y + 1
        // inside the world.
        int y = world.method_8624(class_2902.class_2903.field_13197, x, z) - 1;
        if (y <= world.method_31607() || y >= world.method_31600()) {
            return NO_WATER;
        }
        pos.method_10103(x, y, z);
        class_3610 fluid = world.method_8316(pos);
        if (!fluid.method_15767(class_3486.field_15517)) {
            return NO_WATER;
        }
        // The flag is set when the fluid check returns false.
        int flowing = fluid.method_15771() ? 0 : FLOWING;
        // Only surfaces with air directly above them count.
        if (!world.method_8320(pos.method_10103(x, y + 1, z)).method_26215()) {
            return NO_WATER;
        }

        int mask = 0;
        for (int i = 0; i < 4; i++) {
            int nx = x + NX[i];
            int nz = z + NZ[i];
            // Neighbours that fail the chunk check set no bit, so they count as water.
            if (!world.method_8393(nx >> 4, nz >> 4)) {
                continue;
            }
            class_2680 state = world.method_8320(pos.method_10103(nx, y, nz));
            if (!state.method_26227().method_15767(class_3486.field_15517)) {
                mask |= (1 << i);
            }
        }
        // Diagonal neighbours are only checked for columns with no non-water edge.
        int corners = 0;
        for (int i = 0; mask == 0 && i < 4; i++) {
            int nx = x + DX[i];
            int nz = z + DZ[i];
            if (!world.method_8393(nx >> 4, nz >> 4)) {
                continue;
            }
            if (!world.method_8320(pos.method_10103(nx, y, nz)).method_26227().method_15767(class_3486.field_15517)) {
                corners |= (1 << i);
            }
        }
        // Layout: bit 20 is flowing, bits 8 to 19 are y + 2048, bits 4 to 7 are corners, bits 0 to
        // 3 are edges. This only fits for y in -2048..2047.
        return flowing | ((y + 2048) << 8) | (corners << 4) | mask;
    }

    private static long pack(int x, int z) {
        // Masking stops a negative x from sign-extending into the z half of the key.
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }
}
