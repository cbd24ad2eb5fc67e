// Stand-in for Minecraft's BiomeAccess (class_4543): only passed along.
package net.minecraft;

public class class_4543 {
}
