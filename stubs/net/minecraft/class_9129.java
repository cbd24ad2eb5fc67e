// Stand-in for Minecraft's RegistryByteBuf (class_9129); plain behaviour for the mod's calls.
package net.minecraft;

import java.util.Arrays;

/**
 * Big-endian buffer over a growing byte array; unlike Minecraft's, it carries no registry access
 * and wraps no Netty buffer.
 */
public final class class_9129 {
    private byte[] data;
    private int writeIndex;
    private int readIndex;

    public class_9129() {
        this.data = new byte[64];
    }

    public class_9129(byte[] data) {
        this.data = data.clone();
        this.writeIndex = data.length;
    }

    public void writeInt(int value) {
        ensure(4);
        data[writeIndex++] = (byte) (value >>> 24);
        data[writeIndex++] = (byte) (value >>> 16);
        data[writeIndex++] = (byte) (value >>> 8);
        data[writeIndex++] = (byte) value;
    }

    public int readInt() {
        check(4);
        int value = (data[readIndex] & 0xFF) << 24 | (data[readIndex + 1] & 0xFF) << 16
                | (data[readIndex + 2] & 0xFF) << 8 | data[readIndex + 3] & 0xFF;
        readIndex += 4;
        return value;
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            check(1);
            int b = data[readIndex++];
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt longer than 5 bytes");
    }

    public void writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writeIndex, bytes.length);
        writeIndex += bytes.length;
    }

    /**
     * Returns a copied array, where Netty's readBytes(int) returns a new ByteBuf.
     */
    public byte[] readBytes(int n) {
        check(n);
        byte[] bytes = Arrays.copyOfRange(data, readIndex, readIndex + n);
        readIndex += n;
        return bytes;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, writeIndex);
    }

    public int readableBytes() {
        return writeIndex - readIndex;
    }

    private void writeByte(int b) {
        ensure(1);
        data[writeIndex++] = (byte) b;
    }

    private void ensure(int n) {
        if (writeIndex + n > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writeIndex + n));
        }
    }

    private void check(int n) {
        if (n < 0 || n > readableBytes()) {
            throw new IndexOutOfBoundsException("Cannot read " + n + " bytes, " + readableBytes() + " readable");
        }
    }
}
