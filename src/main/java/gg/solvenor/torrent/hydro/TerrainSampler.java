package gg.solvenor.torrent.hydro;

/** Hauteur du sol en (x, z). */
@FunctionalInterface
public interface TerrainSampler {
    /**
     * The height is a block Y. DensityTerrain includes its offset in it.
     */
    int height(int x, int z);
}
