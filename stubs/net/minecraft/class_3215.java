// Stand-in for Minecraft's ServerChunkManager (class_3215); generates chunks through the generator.
package net.minecraft;

public class class_3215 {
    private final class_3218 world;
    private final class_3754 generator;
    private final class_7138 noiseConfig;

    public class_3215(class_3218 world, class_3754 generator, class_7138 noiseConfig) {
        this.world = world;
        this.generator = generator;
        this.noiseConfig = noiseConfig;
    }

    public class_2794 method_12129() {
        return generator;
    }

    public class_7138 method_41248() {
        return noiseConfig;
    }

    public class_2791 method_21730(int cx, int cz) {
        class_2791 c = world.chunk(cx, cz);
        return c != null && c.loaded ? c : null;
    }

    /** Loads the chunk, generating it first (fill, then the carve step) if it was never made. */
    public class_2791 load(int cx, int cz) {
        class_2791 c = world.chunk(cx, cz);
        if (c == null) {
            c = new class_2791(new class_1923(cx, cz), class_1937.BOTTOM_Y, class_1937.HEIGHT);
            generator.fill(c, noiseConfig);
            generator.method_12108(new class_3233(world), world.method_8412(), noiseConfig, new class_4543(),
                    new class_5138(), c);
            world.chunks.put(class_1923.method_8331(cx, cz), c);
        }
        c.loaded = true;
        return c;
    }
}
