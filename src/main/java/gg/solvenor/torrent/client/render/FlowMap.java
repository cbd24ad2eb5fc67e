package gg.solvenor.torrent.client.render;

import gg.solvenor.torrent.net.FlowDataPayload;
import gg.solvenor.torrent.net.FlowRequestPayload;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_746;

/**
 * Client-side cache of server-computed water flow data per chunk. A bounded pump around the local player
 * asks the server for the chunks it is near; this class answers each queried column from the cached
 * chunk arrays in O(1).
 */
@Environment(EnvType.CLIENT)
public final class FlowMap {

    private static final int STRIDE = 2;                // 2 bytes per column
    /**
     * That is 16 * 16 columns times 2 bytes, or 512 bytes per chunk.
     */
    private static final int CHUNK_BYTES = 16 * 16 * STRIDE;
    private static final int REQUEST_RADIUS = 2;        // chunks around the player (5x5 area)
    private static final int MAX_REQUESTS_PER_TICK = 3; // bounded fetch budget per client tick

    private static final Long2ObjectOpenHashMap<byte[]> CHUNKS = new Long2ObjectOpenHashMap<>();
    private static final LongOpenHashSet ASKED = new LongOpenHashSet();

    private FlowMap() {}

    public static void clear() {
        CHUNKS.clear();
        ASKED.clear();
    }

    /** Install a chunk's flow data received from the server. */
    public static void accept(FlowDataPayload payload) {
        // Expand the 3-byte entries (packed local x/z, then two data bytes) into a dense per-column array.
        byte[] decoded = new byte[CHUNK_BYTES];
        byte[] src = payload.entries();
        // A trailing partial entry is ignored. An empty payload leaves every column zero, which
        // the lookups read as no flow.
        for (int i = 0; i + FlowDataPayload.STRIDE <= src.length; i += FlowDataPayload.STRIDE) {
            int lx = FlowDataPayload.localX(src[i]);
            int lz = FlowDataPayload.localZ(src[i]);
            // The column layout is x-major, and it must match the slot formula used by the lookups
            // below.
            int slot = (lx * 16 + lz) * STRIDE;
            // If one column appears twice in a payload, the later entry wins.
            decoded[slot] = src[i + 1];
            decoded[slot + 1] = src[i + 2];
        }
        long key = key(payload.chunkX(), payload.chunkZ());
        // The size check runs before the put, so the map tops out at 4097 chunks. ASKED is cleared
        // as well so that dropped chunks can be requested again.
        if (CHUNKS.size() > 4096) { CHUNKS.clear(); ASKED.clear(); } // crude size guard
        CHUNKS.put(key, decoded);
        // Removing the key bounds ASKED. Data that was never requested is still accepted.
        ASKED.remove(key);
    }

    /** Per-client-tick pump: request the chunks around the player that the cache doesn't hold yet. */
    public static void tick(class_746 player) {
        // If requests cannot be sent, the cache stays empty, and every lookup returns NaN, 0 or
        // false.
        if (!ClientPlayNetworking.canSend(FlowRequestPayload.ID)) return; // server doesn't accept requests
        int pcx = player.method_31476().field_9181;
        int pcz = player.method_31476().field_9180;
        int sent = 0;
        // Ring by ring outward from the player so near chunks are filled first.
        for (int r = 0; r <= REQUEST_RADIUS && sent < MAX_REQUESTS_PER_TICK; r++) {
            for (int dx = -r; dx <= r && sent < MAX_REQUESTS_PER_TICK; dx++) {
                for (int dz = -r; dz <= r && sent < MAX_REQUESTS_PER_TICK; dz++) {
                    // Only cells on the square ring at distance r are kept. Ring r has 8r cells,
                    // giving 25 chunks in total for a radius of 2.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue; // ring only
                    long key = key(pcx + dx, pcz + dz);
                    // A chunk stays in ASKED until its data arrives, so it is not re-sent every
                    // tick. A request that gets no reply is not retried until clear().
                    if (CHUNKS.containsKey(key) || ASKED.contains(key)) continue;
                    ASKED.add(key);
                    ClientPlayNetworking.send(new FlowRequestPayload(pcx + dx, pcz + dz));
                    sent++;
                }
            }
        }
    }

    /** Flow direction at a column, or NaN when nothing is flowing there / the chunk is unknown. */
    public static double angleAt(int x, int z) {
        // The >> 4 floors negative coordinates, so x = -1 maps to chunk -1 and local 15 via & 15.
        byte[] data = CHUNKS.get(key(x >> 4, z >> 4));
        if (data == null) return Double.NaN;
        int slot = (((x & 15) * 16) + (z & 15)) * STRIDE;
        // When the low six bits of the second byte are zero, the column counts as having no flow.
        if ((data[slot + 1] & 0x3F) == 0) return Double.NaN;
        return FlowDataPayload.unpackAngle(data[slot]);
    }

    /** Flow strength at a column (0 when the chunk is unknown). */
    public static double intensityAt(int x, int z) {
        byte[] data = CHUNKS.get(key(x >> 4, z >> 4));
        if (data == null) return 0.0;
        int slot = (((x & 15) * 16) + (z & 15)) * STRIDE;
        return FlowDataPayload.intensityOf(data[slot + 1]);
    }

    /** True if this column has flow and is marked as a fall. */
    public static boolean isFall(int x, int z) {
        byte[] data = CHUNKS.get(key(x >> 4, z >> 4));
        if (data == null) return false;
        int slot = (((x & 15) * 16) + (z & 15)) * STRIDE;
        return (data[slot + 1] & 0x3F) != 0 && FlowDataPayload.kindOf(data[slot + 1]) == 3;
    }

    private static long key(int cx, int cz) {
        // Masking stops a negative cx from sign-extending into the cz half. cx fills the low 32
        // bits and cz the high 32.
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }
}
