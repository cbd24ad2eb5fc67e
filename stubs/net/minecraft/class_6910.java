// Stand-in for Minecraft's DensityFunction (class_6910): positive means solid.
package net.minecraft;

@FunctionalInterface
public interface class_6910 {
    double method_40464(class_6914 pos);

    record class_6914(int blockX, int blockY, int blockZ) {
    }
}
