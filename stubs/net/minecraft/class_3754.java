// Stand-in for Minecraft's NoiseChunkGenerator (class_3754): fills chunks from the noise config's height field.
package net.minecraft;

public class class_3754 extends class_2794 {
    public static final int SEA_LEVEL = 63;

    @Override
    public int method_16397(int x, int z, class_2902.class_2903 type, class_1937 world, class_7138 noiseConfig) {
        int h = noiseConfig.height(x, z);
        return (type == class_2902.class_2903.field_13197 ? Math.max(h, SEA_LEVEL) : h) + 1;
    }

    @Override
    public int method_16398() {
        return SEA_LEVEL;
    }

    /** Stone, a dirt or sand skin, and sea water up to sea level. */
    public void fill(class_2791 chunk, class_7138 noiseConfig) {
        class_2338.class_2339 pos = new class_2338.class_2339();
        int x0 = chunk.method_12004().method_8326();
        int z0 = chunk.method_12004().method_8328();
        class_2680 stone = class_2246.field_10340.method_9564();
        class_2680 water = class_2246.field_10382.method_9564();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int h = noiseConfig.height(x0 + lx, z0 + lz);
                class_2680 skin = (h <= SEA_LEVEL + 1 ? class_2246.field_10102 : class_2246.field_10566).method_9564();
                for (int y = chunk.method_31607(); y <= Math.max(h, SEA_LEVEL); y++) {
                    class_2680 state = y > h ? water : y > h - 4 ? skin : stone;
                    chunk.method_12010(pos.method_10103(lx, y, lz), state, false);
                }
            }
        }
    }

    /** The carve step; vanilla carvers are not part of the stand-in. */
    public void method_12108(class_3233 region, long seed, class_7138 noiseConfig, class_4543 biomeAccess,
                             class_5138 structures, class_2791 chunk) {
    }
}
