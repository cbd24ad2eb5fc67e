// Stand-in for Minecraft's BubbleColumnBlock (class_2258); plain behaviour for the mod's calls.
package net.minecraft;

public class class_2258 extends class_2248 {
    public static final class_2746 field_10680 = class_2746.method_11825("drag");

    public class_2258(String name) {
        super(name, false, field_10680);
    }
}
