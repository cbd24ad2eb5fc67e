// Stand-in for Minecraft's Window (class_1041): resizing resizes the framebuffer.
package net.minecraft;

public class class_1041 {
    private final class_276 framebuffer;

    public class_1041(class_276 framebuffer) {
        this.framebuffer = framebuffer;
    }

    public void method_36813(int width, int height) {
        framebuffer.field_1482 = width;
        framebuffer.field_1481 = height;
    }
}
