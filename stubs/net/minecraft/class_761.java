// Stand-in for Minecraft's WorldRenderer (class_761): packed light, full sky light in the open.
package net.minecraft;

public class class_761 {
    public static int method_23794(class_1937 world, class_2338 pos) {
        int top = world.method_8624(class_2902.class_2903.field_13197, pos.method_10263(), pos.method_10260());
        int sky = pos.method_10264() >= top ? 15 : 0;
        return sky << 20;
    }
}
