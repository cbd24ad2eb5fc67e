// Stand-in for Minecraft's Chunk (class_2791); plain behaviour for the mod's calls.
package net.minecraft;

import java.util.Arrays;

public class class_2791 {
    private final class_1923 pos;
    private final int bottomY;
    private final int height;
    private final class_2680[][] sections;
    public volatile boolean loaded;

    public class_2791(class_1923 pos, int bottomY, int height) {
        this.pos = pos;
        this.bottomY = bottomY;
        this.height = height;
        this.sections = new class_2680[(height + 15) >> 4][];
    }

    public class_1923 method_12004() {
        return pos;
    }

    public int method_31607() {
        return bottomY;
    }

    public int method_31605() {
        return height;
    }

    public class_2680 method_8320(class_2338 pos) {
        int y = pos.method_10264() - bottomY;
        if (y < 0 || y >= height) {
            return air();
        }
        class_2680[] section = sections[y >> 4];
        return section == null ? air() : section[index(pos.method_10263(), y, pos.method_10260())];
    }

    public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
        int y = pos.method_10264() - bottomY;
        if (y < 0 || y >= height) {
            return null;
        }
        class_2680[] section = sections[y >> 4];
        if (section == null) {
            if (state.method_26215()) {
                return air();
            }
            section = new class_2680[4096];
            Arrays.fill(section, air());
            sections[y >> 4] = section;
        }
        int i = index(pos.method_10263(), y, pos.method_10260());
        class_2680 previous = section[i];
        section[i] = state;
        return previous;
    }

    /**
     * Each call makes a new heightmap that rescans the current blocks, where Minecraft keeps one
     * per type.
     */
    public class_2902 method_12032(class_2902.class_2903 type) {
        return new class_2902(this, type);
    }

    int sectionCount() {
        return sections.length;
    }

    class_2680[] section(int index) {
        return sections[index];
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    private static class_2680 air() {
        return class_2246.field_10124.method_9564();
    }
}
