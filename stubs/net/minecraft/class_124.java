// Stand-in for Minecraft's Formatting (class_124); plain behaviour for the mod's calls.
package net.minecraft;

public enum class_124 {
    field_1080,
    field_1075,
    field_1068
}
