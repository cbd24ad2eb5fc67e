// Stand-in for Minecraft's CloudRenderMode (class_4063).
package net.minecraft;

public enum class_4063 {
    field_18162,
    field_18164
}
