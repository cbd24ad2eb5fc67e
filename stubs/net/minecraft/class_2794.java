// Stand-in for Minecraft's ChunkGenerator (class_2794); plain behaviour for the mod's calls.
package net.minecraft;

public abstract class class_2794 {
    /** Surface height: one above the top block of that heightmap kind. */
    public abstract int method_16397(int x, int z, class_2902.class_2903 type, class_1937 world, class_7138 noiseConfig);

    public abstract int method_16398();

    public int method_33730() {
        return class_1937.BOTTOM_Y;
    }

    public int method_12104() {
        return class_1937.HEIGHT;
    }
}
