// Stand-in for Minecraft's NoiseConfig (class_7138): a plain deterministic height field, hills draining to a sea.
package net.minecraft;

public class class_7138 {
    private final long seed;
    private final class_6953 router;

    public class_7138(long seed) {
        this.seed = seed;
        this.router = new class_6953(pos -> height(pos.blockX(), pos.blockZ()) + 0.5 - pos.blockY());
    }

    public class_6953 method_42371() {
        return router;
    }

    /** Top solid block Y: land rising from a sea in the west, with rolling hills. */
    public int height(int x, int z) {
        double h = 56.0 + (x + 400) * 0.045 + 22.0 * noise(x / 160.0, z / 160.0, 1) + 7.0 * noise(x / 41.0, z / 41.0, 2);
        return (int) Math.max(-40, Math.min(280, Math.floor(h)));
    }

    private double noise(double x, double z, int salt) {
        int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
        double tx = x - ix, tz = z - iz;
        tx = tx * tx * (3 - 2 * tx);
        tz = tz * tz * (3 - 2 * tz);
        double a = corner(ix, iz, salt) + (corner(ix + 1, iz, salt) - corner(ix, iz, salt)) * tx;
        double b = corner(ix, iz + 1, salt) + (corner(ix + 1, iz + 1, salt) - corner(ix, iz + 1, salt)) * tx;
        return a + (b - a) * tz;
    }

    private double corner(int x, int z, int salt) {
        long h = seed * 0x9E3779B97F4A7C15L + x * 0xC2B2AE3D27D4EB4FL + z * 0x165667B19E3779F9L + salt;
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return ((h >>> 11) * 0x1.0p-53) * 2.0 - 1.0;
    }
}
