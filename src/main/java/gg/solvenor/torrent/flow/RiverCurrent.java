package gg.solvenor.torrent.flow;

import gg.solvenor.torrent.TorrentConfig;
import gg.solvenor.torrent.hydro.RiverNetwork;
import gg.solvenor.torrent.hydro.RiverSample;
import gg.solvenor.torrent.hydro.WorldHydro;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Pushes entities inside a modelled river channel along its flow direction.
 *
 * <p>Where the sample is {@linkplain RiverSample#still still}, no push is applied.
 */
public final class RiverCurrent {

    private RiverCurrent() {}

    public static void push(class_3218 world, class_1297 entity) {
        TorrentConfig cfg = TorrentConfig.get();
        // Any one of these settings disables the push.
        if (!cfg.riverCurrent || cfg.currentStrength <= 0 || !cfg.generateRivers) {
            return;
        }
        RiverNetwork net = WorldHydro.of(world);
        if (net == null) {
            return;
        }

        double x = entity.method_23317();
        double z = entity.method_23321();
        List<RiverNetwork.Piece> pieces =
            net.cachedPiecesForChunk(floorDiv16(x), floorDiv16(z));
        if (pieces == null || pieces.isEmpty()) {
            return; // nothing modelled here
        }
        RiverSample s = net.sample(x, z, pieces);
        if (s == null || !s.inChannel() || s.still()) {
            return;
        }
        double y = entity.method_23318();
        // Affects entities from 1.5 above the water level down to depth + 3 below it.
        if (y > s.waterLevel() + 1.5 || y < s.waterLevel() - s.depth() - 3.0) {
            return; // above the surface, or well below the channel bed
        }

        // Larger basins push harder, and the push is strongest towards the channel centre.
        double speed = 0.0030
            + 0.0125 * Math.min(1.0, s.basin() / 70.0);
        // Speed runs from 0.0030 at basin 0 to 0.0155 from basin 70 up. For example, basin 35
        // gives 0.00925. The factor is 0.35 at centrality 0 and 1.0 at centrality 1.
        speed = speed * cfg.currentStrength * (0.35 + 0.65 * s.centrality());

        class_243 v = entity.method_18798();
        // The push is added to the existing velocity on every call. Vertical velocity is left
        // unchanged.
        entity.method_18800(
            v.field_1352 + s.flowX() * speed,
            v.field_1351,
            v.field_1350 + s.flowZ() * speed);
        entity.field_6037 = true;
    }

    /** Chunk coordinate of a block coordinate (arithmetic shift handles negatives). */
    private static int floorDiv16(double v) {
        // Flooring first sends -0.5 to chunk -1. A plain cast would truncate it to 0.
        return ((int) Math.floor(v)) >> 4;
    }
}
