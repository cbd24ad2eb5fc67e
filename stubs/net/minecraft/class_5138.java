// Stand-in for Minecraft's StructureAccessor (class_5138): only passed along.
package net.minecraft;

public class class_5138 {
}
