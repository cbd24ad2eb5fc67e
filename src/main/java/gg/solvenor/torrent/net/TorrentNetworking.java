/*
 * Registers both flow-map payload types and a server receiver that answers each FlowRequestPayload
 * with a FlowDataPayload. The receiver drops a request when the pending count is at its cap or the
 * chunk is more than 24 chunks away on either axis, then hands the build to one background thread.
 * buildFlowMap samples the river network once per block column of the chunk and packs the flowing
 * ones. The finished reply is posted back to the server executor to be sent.
 */
package gg.solvenor.torrent.net;

import gg.solvenor.torrent.Torrent;
import gg.solvenor.torrent.TorrentConfig;
import gg.solvenor.torrent.hydro.RiverNetwork;
import gg.solvenor.torrent.hydro.RiverSample;
import gg.solvenor.torrent.hydro.WorldHydro;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Enregistre les paquets carte-de-courant et leur traitement côté serveur.
 *
 * Limite dure : nombre de requêtes en attente de traitement.
 */
public final class TorrentNetworking {

    private static final int MAX_PENDING = 64;
    /**
     * Counts accepted requests not yet finished; it is raised on the receiving thread before
     * submission and lowered in the worker's finally block, so a build that throws still frees its
     * slot.
     */
    private static final AtomicInteger PENDING = new AtomicInteger();

    private static ExecutorService workers;

    private TorrentNetworking() {}

    /** Enregistre les types de paquets dans les deux sens. */
    public static void registerPayloads() {
        PayloadTypeRegistry.playC2S().register(FlowRequestPayload.ID, FlowRequestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(FlowDataPayload.ID, FlowDataPayload.CODEC);
    }

    /** À n'appeler que côté serveur. */
    public static void registerServerHandlers() {
        // A single thread runs builds one at a time in submission order, and daemon status keeps
        // it from holding the JVM open.
        workers = Executors.newFixedThreadPool(1, r -> {
            Thread t = new Thread(r, "torrent-flow");
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 2);
            return t;
        });

        ServerPlayNetworking.registerGlobalReceiver(FlowRequestPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            class_3218 world = player.method_51469();

            if (PENDING.get() >= MAX_PENDING) return; // file pleine

            final int cx = payload.chunkX();
            final int cz = payload.chunkZ();

            // Un joueur ne peut pas demander des chunks à plus de 24 chunks
            // de lui, sinon la requête est jetée.
            if (Math.abs(cx - player.method_31476().field_9181) > 24
                    || Math.abs(cz - player.method_31476().field_9180) > 24) return;

            PENDING.incrementAndGet();
            workers.execute(() -> {
                try {
                    byte[] data = buildFlowMap(world, cx, cz);
                    // The removal check and the send run on the server executor, not on the worker
                    // thread.
                    player.method_5682().execute(() -> {
                        if (player.method_31481()) return; // déconnecté entre-temps
                        ServerPlayNetworking.send(player, new FlowDataPayload(cx, cz, data));
                    });
                } catch (Throwable t) {
                    Torrent.LOGGER.warn("[torrent] carte de courant impossible pour {} {}", cx, cz, t);
                } finally {
                    PENDING.decrementAndGet();
                }
            });
        });
    }

    private static byte[] buildFlowMap(class_3218 world, int chunkX, int chunkZ) {
        // An empty array still goes back to the client as a reply with zero entries.
        if (!TorrentConfig.get().generateRivers) return new byte[0];
        RiverNetwork net = WorldHydro.of(world);
        if (net == null) return new byte[0];

        List<RiverNetwork.Piece> pieces = net.piecesForChunk(chunkX, chunkZ);
        if (pieces.isEmpty()) return new byte[0];

        // At most 256 columns fit, so the buffer is 768 bytes; n advances by STRIDE for each kept
        // column.
        byte[] buffer = new byte[16 * 16 * FlowDataPayload.STRIDE];
        int n = 0;
        int x0 = chunkX << 4, z0 = chunkZ << 4;
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                RiverSample s = net.sample(x0 + lx + 0.5, z0 + lz + 0.5, pieces);
                // Columns more than one block beyond the half width are skipped, and so are still
                // samples.
                if (s == null || s.distance() > s.halfWidth() + 1.0 || s.still()) {
                    // hors rivière ou eau calme : rien à envoyer
                    continue;
                }
                // Any plunge forces kind 3, the largest value the two kind bits of packForce can
                // hold; otherwise the sample's kind ordinal is used.
                int kind = s.plunge() > 0 ? 3 : s.kind().ordinal();
                // Example: basin 35 and centrality 0.5 give min(1, 0.5) × (0.4 + 0.3) = 0.35; the
                // 0.06 floor keeps every sent column above zero.
                double intensity = Math.max(0.06, Math.min(1.0, s.basin() / 70.0) * (0.4 + 0.6 * s.centrality()));
                // A plunge lifts intensity to at least 0.55 plus 0.09 per unit, capped at 1, so
                // plunge 5 gives 1.0.
                if (s.plunge() > 0) intensity = Math.max(intensity, Math.min(1.0, 0.55 + s.plunge() * 0.09));
                buffer[n]     = FlowDataPayload.packPos(lx, lz);
                buffer[n + 1] = FlowDataPayload.packAngle(s.flowX(), s.flowZ());
                buffer[n + 2] = FlowDataPayload.packForce(kind, intensity);
                n += FlowDataPayload.STRIDE;
            }
        }
        // When every column was kept the buffer is returned as is; otherwise it is trimmed to n
        // bytes.
        if (n == buffer.length) return buffer;
        byte[] out = new byte[n];
        System.arraycopy(buffer, 0, out, 0, n);
        return out;
    }
}
