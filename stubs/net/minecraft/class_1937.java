// Stand-in for Minecraft's World (class_1937); plain behaviour for the mod's calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 =
            new class_5321<>(class_2960.method_60654("dimension"), class_2960.method_60654("overworld"));
    public static final int BOTTOM_Y = -64;
    public static final int HEIGHT = 384;

    /** Chunks by packed position; the client world shares the server world's map. */
    public final Map<Long, class_2791> chunks;
    private final long seed;
    private final class_5819 random;
    public long time;
    public long timeOfDay;
    public boolean raining;

    protected class_1937(Map<Long, class_2791> chunks, long seed) {
        this.chunks = chunks == null ? new ConcurrentHashMap<>() : chunks;
        this.seed = seed;
        this.random = class_5819.method_43049(seed);
    }

    /** The chunk holding the column, loaded or not, or null. */
    public class_2791 chunk(int cx, int cz) {
        return chunks.get(class_1923.method_8331(cx, cz));
    }

    private class_2791 loadedAt(int x, int z) {
        class_2791 c = chunk(x >> 4, z >> 4);
        return c != null && c.loaded ? c : null;
    }

    /**
     * Gives air for a missing or unloaded chunk, and has no height check, unlike Minecraft, where
     * a server world loads the chunk and outside heights give void air.
     */
    public class_2680 method_8320(class_2338 pos) {
        class_2791 c = loadedAt(pos.method_10263(), pos.method_10260());
        return c == null ? class_2246.field_10124.method_9564() : c.method_8320(pos);
    }

    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    public boolean method_8393(int cx, int cz) {
        class_2791 c = chunk(cx, cz);
        return c != null && c.loaded;
    }

    public int method_8624(class_2902.class_2903 type, int x, int z) {
        class_2791 c = loadedAt(x, z);
        return c == null ? BOTTOM_Y : c.method_12032(type).method_12603(x & 15, z & 15);
    }

    public int method_31607() {
        return BOTTOM_Y;
    }

    public int method_31600() {
        return BOTTOM_Y + HEIGHT - 1;
    }

    public abstract void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz);

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    public boolean method_8419() {
        return raining;
    }

    public class_5321<class_1937> method_27983() {
        return field_25179;
    }

    public abstract MinecraftServer method_8503();

    public long method_8412() {
        return seed;
    }

    public class_5819 method_8409() {
        return random;
    }
}
