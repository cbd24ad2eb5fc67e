package gg.solvenor.torrent.hydro;

/**
 * Small deterministic math for the hydrology: clamping, interpolation, packed cell keys, positional
 * hashes and smooth noise. Every result depends only on the arguments.
 */
public final class HydroMath {

    private HydroMath() {}

    public static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /** x in the low 32 bits, z in the high 32 bits. */
    public static long pack(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((long) z << 32);
    }

    public static int unpackX(long key) {
        return (int) key;
    }

    public static int unpackZ(long key) {
        return (int) (key >> 32);
    }

    /** Positional hash of (seed, x, z, salt), well mixed over all 64 bits. */
    public static long hash(long seed, int x, int z, int salt) {
        long h = seed ^ 0x9E3779B97F4A7C15L;
        h = mix(h + x * 0xC2B2AE3D27D4EB4FL);
        h = mix(h + z * 0x165667B19E3779F9L);
        return mix(h + salt * 0x27D4EB2F165667C5L);
    }

    private static long mix(long h) {
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }

    /** Uniform in [0, 1). */
    public static double f01(long seed, int x, int z, int salt) {
        return (hash(seed, x, z, salt) >>> 11) * 0x1.0p-53;
    }

    /** Uniform in [-1, 1). */
    public static double f11(long seed, int x, int z, int salt) {
        return f01(seed, x, z, salt) * 2.0 - 1.0;
    }

    /** Smooth 2-D value noise in [-1, 1]: lattice values blended with a smoothstep. */
    public static double noise2(long seed, int salt, double x, double z) {
        int ix = (int) Math.floor(x);
        int iz = (int) Math.floor(z);
        double tx = smooth(x - ix);
        double tz = smooth(z - iz);
        double a = lerp(f11(seed, ix, iz, salt), f11(seed, ix + 1, iz, salt), tx);
        double b = lerp(f11(seed, ix, iz + 1, salt), f11(seed, ix + 1, iz + 1, salt), tx);
        return lerp(a, b, tz);
    }

    /** Smooth 1-D noise in [-1, 1] along {@code t}. */
    public static double wobble(long seed, int salt, double t) {
        int i = (int) Math.floor(t);
        return lerp(f11(seed, i, 0, salt), f11(seed, i + 1, 0, salt), smooth(t - i));
    }

    private static double smooth(double t) {
        return t * t * (3.0 - 2.0 * t);
    }
}
