// Stand-in for Minecraft's IntProperty (class_2758); plain behaviour for the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_2758 extends class_2769<Integer> {
    private class_2758(String name, List<Integer> values) {
        super(name, values);
    }

    public static class_2758 method_11867(String name, int min, int max) {
        // Accepts max equal to min and a negative min, both of which Minecraft rejects.
        if (max < min) {
            throw new IllegalArgumentException("max " + max + " < min " + min + " for " + name);
        }
        List<Integer> values = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            values.add(i);
        }
        return new class_2758(name, values);
    }
}
