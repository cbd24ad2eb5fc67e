// Stand-in for Minecraft's FluidBlock (class_2404); plain behaviour for the mod's calls.
package net.minecraft;

public class class_2404 extends class_2248 {
    public static final class_2758 field_11278 = class_2758.method_11867("level", 0, 15);

    public class_2404(String name) {
        super(name, false, field_11278);
    }
}
