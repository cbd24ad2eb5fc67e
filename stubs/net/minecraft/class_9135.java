// Stand-in for Minecraft's PacketCodecs (class_9135); plain behaviour for the mod's calls.
package net.minecraft;

/**
 * Only the int and the VarInt-length-prefixed byte-array codecs are imitated.
 */
public interface class_9135 {
    class_9139<class_9129, Integer> field_49675 = new class_9139<>() {
        @Override
        public Integer decode(class_9129 buf) {
            return buf.readInt();
        }

        @Override
        public void encode(class_9129 buf, Integer value) {
            buf.writeInt(value);
        }
    };

    class_9139<class_9129, byte[]> field_48987 = new class_9139<>() {
        @Override
        public byte[] decode(class_9129 buf) {
            return buf.readBytes(buf.readVarInt());
        }

        @Override
        public void encode(class_9129 buf, byte[] value) {
            buf.writeVarInt(value.length);
            buf.writeBytes(value);
        }
    };
}
