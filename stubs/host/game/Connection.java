// Stand-in for the client-server connection of the integrated game: packets travel as bytes, delivered once a tick.
package host.game;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class Connection {
    private record Packet(class_8710.class_9154<?> id, byte[] bytes) {
    }

    private static final Queue<Packet> TO_SERVER = new ConcurrentLinkedQueue<>();
    private static final Queue<Packet> TO_CLIENT = new ConcurrentLinkedQueue<>();
    private static volatile boolean open;

    private Connection() {
    }

    public static boolean open() {
        return open;
    }

    static void open(boolean value) {
        open = value;
        TO_SERVER.clear();
        TO_CLIENT.clear();
    }

    /**
     * Payloads still pass through their codecs as bytes, but both ends live in one JVM: packets
     * wait in these queues until the game's tick drains them, rather than crossing a network.
     */
    public static void toServer(byte[] bytes, class_8710.class_9154<?> id) {
        if (open) TO_SERVER.add(new Packet(id, bytes));
    }

    public static void toClient(byte[] bytes, class_8710.class_9154<?> id) {
        if (open) TO_CLIENT.add(new Packet(id, bytes));
    }

    @SuppressWarnings("unchecked")
    static void deliverToServer(class_3222 player) {
        for (Packet p; (p = TO_SERVER.poll()) != null; ) {
            var handler = (ServerPlayNetworking.PlayPayloadHandler<class_8710>) ServerPlayNetworking.RECEIVERS.get(p.id());
            if (handler != null) {
                handler.receive(PayloadTypeRegistry.playC2S().decode(p.id(), p.bytes()), new ServerPlayNetworking.Context(player));
            }
        }
    }

    @SuppressWarnings("unchecked")
    static void deliverToClient(class_310 client) {
        for (Packet p; (p = TO_CLIENT.poll()) != null; ) {
            var handler = (ClientPlayNetworking.PlayPayloadHandler<class_8710>) ClientPlayNetworking.RECEIVERS.get(p.id());
            if (handler != null) {
                handler.receive(PayloadTypeRegistry.playS2C().decode(p.id(), p.bytes()), new ClientPlayNetworking.Context(client));
            }
        }
    }
}
