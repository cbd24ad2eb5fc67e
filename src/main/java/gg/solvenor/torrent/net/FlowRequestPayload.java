/*
 * Client-to-server request naming one chunk by two ints; the codec writes chunkX then chunkZ with
 * the same int codec and rebuilds the record in that order, and method_56479 returns the ID that
 * TorrentNetworking registers and dispatches on.
 */
package gg.solvenor.torrent.net;

import gg.solvenor.torrent.Torrent;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Requête client → serveur : "donne-moi la carte de courant de cette chunk".
 */
public record FlowRequestPayload(int chunkX, int chunkZ) implements class_8710 {

    public static final class_8710.class_9154<FlowRequestPayload> ID = new class_8710.class_9154<>(Torrent.id("flow_request"));

    public static final class_9139<class_9129, FlowRequestPayload> CODEC = class_9139.method_56435(
            class_9135.field_49675, FlowRequestPayload::chunkX,
            class_9135.field_49675, FlowRequestPayload::chunkZ,
            FlowRequestPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
