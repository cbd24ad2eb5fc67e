// Stand-in for Minecraft's ParticleTypes (class_2398); plain behaviour for the mod's calls.
package net.minecraft;

public final class class_2398 {
    public static final class_2400 field_11202 = register("splash");
    public static final class_2400 field_11247 = register("bubble");

    private class_2398() {
    }

    private static class_2400 register(String path) {
        return class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("minecraft", path), new class_2400(false));
    }
}
