// Stand-in for Minecraft's Fluid (class_3611); plain behaviour for the mod's calls.
package net.minecraft;

public class class_3611 {
}
