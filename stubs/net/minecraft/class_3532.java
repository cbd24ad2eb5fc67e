// Stand-in for Minecraft's MathHelper (class_3532); plain behaviour for the mod's calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    public static float method_15374(float value) {
        // Exact Math.sin, where Minecraft reads a lookup table.
        return (float) Math.sin(value);
    }

    public static float method_15362(float value) {
        return (float) Math.cos(value);
    }

    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }
}
