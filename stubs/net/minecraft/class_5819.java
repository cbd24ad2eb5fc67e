// Stand-in for Minecraft's Random (class_5819); plain behaviour for the mod's calls.
package net.minecraft;

import java.util.Random;

/**
 * Here a final class over java.util.Random; Minecraft's Random is an interface.
 */
public final class class_5819 {
    private final Random random;

    private class_5819(long seed) {
        this.random = new Random(seed);
    }

    public static class_5819 method_43049(long seed) {
        return new class_5819(seed);
    }

    public float method_43057() {
        return random.nextFloat();
    }

    public int method_43048(int bound) {
        return random.nextInt(bound);
    }

    public double method_43058() {
        return random.nextDouble();
    }
}
