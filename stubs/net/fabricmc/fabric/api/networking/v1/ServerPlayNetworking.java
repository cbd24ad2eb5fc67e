// Stand-in for Fabric API's ServerPlayNetworking: receivers by payload id; sends go through the host's connection.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import host.game.Connection;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    public static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /**
     * Ignores the player here and goes to the one host connection, unlike Fabric API, which sends
     * only to that player.
     */
    public static void send(class_3222 player, class_8710 payload) {
        Connection.toClient(PayloadTypeRegistry.playS2C().encode(payload), payload.method_56479());
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_3222 player) {
    }
}
