/*
 * Finds the ground height of a column by bisecting y between minY and maxY on whether the density
 * at a block is positive, then adds a fixed offset. height runs search and shifts its result.
 * withOffset builds a copy that shares the same density object, so a calibrated offset can be
 * applied later without re-creating the sampler's other settings.
 */
package gg.solvenor.torrent.hydro;

import net.minecraft.class_6910;

/**
 * Hauteur du sol par dichotomie sur une fonction de densité : le plus haut bloc dont la densité
 * est positive, décalé de {@code offset}.
 */
public final class DensityTerrain implements TerrainSampler {

    private final class_6910 density;
    private final int minY;
    private final int maxY;
    private final int offset;

    public DensityTerrain(class_6910 density, int minY, int maxY, int offset) {
        this.density = density;
        this.minY = minY;
        this.maxY = maxY;
        this.offset = offset;
    }

    public DensityTerrain withOffset(int newOffset) {
        return new DensityTerrain(density, minY, maxY, newOffset);
    }

    @Override
    public int height(int x, int z) {
        return search(x, z) + offset;
    }

    /**
     * Keeps the invariant that lo is solid and hi is not, so the loop ends at a y whose block is
     * solid while the one above is empty; e.g. minY 0, maxY 8, solid up to 3: mid 4 is empty, mid
     * 2 solid, mid 3 solid, so it returns 3.
     */
    private int search(int x, int z) {
        // A column that is solid even at maxY, or empty even at minY, is answered without
        // bisecting.
        if (solid(x, maxY, z)) {
            return maxY;
        }
        if (!solid(x, minY, z)) {
            return minY;
        }
        int lo = minY;
        int hi = maxY;
        while (hi - lo > 1) {
            int mid = (lo + hi) >> 1;
            if (solid(x, mid, z)) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    private boolean solid(int x, int y, int z) {
        return density.method_40464(new class_6910.class_6914(x, y, z)) > 0.0;
    }
}
