// Stand-in for Minecraft's NoiseRouter (class_6953): only the initial density the mod reads.
package net.minecraft;

public record class_6953(class_6910 comp_412) {
}
