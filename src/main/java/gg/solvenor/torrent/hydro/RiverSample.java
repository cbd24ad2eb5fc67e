/*
 * Immutable river measurement at one point; its helpers derive channel membership, centrality,
 * stillness and size class from the stored fields alone.
 */
package gg.solvenor.torrent.hydro;

public record RiverSample(
        double distance,
        double halfWidth,
        double depth,
        double waterLevel,
        double flowX,
        double flowZ,
        int basin,
        double side,
        double plunge,
        double drop,
        double pastStep,
        RiverStyle style
) {
    /** Le point est-il dans le lit. */
    public boolean inChannel() {
        // A distance exactly equal to halfWidth still counts as in the channel.
        return distance <= halfWidth;
    }

    public double centrality() {
        // Guards the division below; otherwise centrality falls linearly from 1 at distance 0 to 0
        // at the edge, e.g. distance 2 with halfWidth 8 gives 0.75, and stays 0 beyond it.
        if (halfWidth <= 0.0) {
            return 0.0;
        }
        return HydroMath.clamp(1.0 - distance / halfWidth, 0.0, 1.0);
    }

    /** Pas de courant. */
    public boolean still() {
        // Exact comparison, so any nonzero component, however small, counts as flowing.
        return flowX == 0.0 && flowZ == 0.0;
    }

    public RiverKind kind() {
        return RiverKind.of(basin);
    }
}
