// Stand-in for Fabric API's ClientPlayNetworking: receivers by payload id; sends go through the host's connection.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import host.game.Connection;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    public static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** True while connected to a server that receives this payload. */
    public static boolean canSend(class_8710.class_9154<?> id) {
        return Connection.open() && ServerPlayNetworking.RECEIVERS.containsKey(id);
    }

    public static void send(class_8710 payload) {
        Connection.toServer(PayloadTypeRegistry.playC2S().encode(payload), payload.method_56479());
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {
    }
}
