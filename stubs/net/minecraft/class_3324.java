// Stand-in for Minecraft's PlayerManager (class_3324).
package net.minecraft;

public class class_3324 {
    public int viewDistance = 4;

    public int method_14568() {
        return viewDistance;
    }
}
