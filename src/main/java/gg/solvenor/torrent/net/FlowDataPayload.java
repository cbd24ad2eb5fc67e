package gg.solvenor.torrent.net;

import gg.solvenor.torrent.Torrent;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Réponse serveur → client : carte de courant d'une chunk, sous forme
 * d'entrées de {@link #STRIDE} octets (position locale, angle, type + intensité).
 */
public record FlowDataPayload(int chunkX, int chunkZ, byte[] entries) implements class_8710 {

    public static final class_8710.class_9154<FlowDataPayload> ID = new class_8710.class_9154<>(Torrent.id("flow_data"));

    /**
     * Field order here is the wire order: chunkX, chunkZ, then the entry bytes.
     */
    public static final class_9139<class_9129, FlowDataPayload> CODEC = class_9139.method_56436(
            class_9135.field_49675, FlowDataPayload::chunkX,
            class_9135.field_49675, FlowDataPayload::chunkZ,
            class_9135.field_48987, FlowDataPayload::entries,
            FlowDataPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /** Encodage partagé serveur et client. */
    public static final int STRIDE = 3;

    public static byte packPos(int lx, int lz) {
        // Each coordinate keeps 4 bits, so values must be 0..15; for example lx=3, lz=10 gives
        // 0x3A.
        return (byte) ((lx & 0xF) << 4 | (lz & 0xF));
    }

    public static int localX(byte packed) {
        // The mask removes the sign extension of bytes with the top bit set, so 0xF0 still gives
        // 15.
        return (packed >> 4) & 0xF;
    }

    public static int localZ(byte packed) {
        return packed & 0xF;
    }

    /**
     * Angle d'écoulement encodé sur 8 bits (256 valeurs sur [-PI, PI]).
     */
    public static byte packAngle(double flowX, double flowZ) {
        double a = Math.atan2(flowZ, flowX); // [-PI, PI]
        // An angle of PI rounds to 256, and the mask wraps it to 0, which is -PI and the same
        // direction. For example, flowX=0, flowZ=1 gives 192.
        int q = (int) Math.round((a + Math.PI) / (2.0 * Math.PI) * 256.0);
        return (byte) (q & 0xFF);
    }

    public static double unpackAngle(byte packed) {
        return ((packed & 0xFF) / 256.0) * 2.0 * Math.PI - Math.PI;
    }

    /** Type sur 2 bits de poids fort, intensité [0,1] sur 6 bits de poids faible. */
    public static byte packForce(int kindOrdinal, double intensity01) {
        // The value is clamped before scaling, so 0.5 becomes round(31.5)=32 and decodes to about
        // 0.508.
        int i = (int) Math.round(Math.max(0.0, Math.min(1.0, intensity01)) * 63.0); // 6 bits
        return (byte) (((kindOrdinal & 0x3) << 6) | (i & 0x3F));
    }

    public static int kindOf(byte packed) {
        return (packed >> 6) & 0x3;
    }

    public static double intensityOf(byte packed) {
        return (packed & 0x3F) / 63.0;
    }
}
