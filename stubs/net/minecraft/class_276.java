// Stand-in for Minecraft's Framebuffer (class_276): its size only.
package net.minecraft;

public class class_276 {
    public int field_1482 = 854;
    public int field_1481 = 480;
}
