// Stand-in for Minecraft's Heightmap (class_2902); plain behaviour for the mod's calls.
package net.minecraft;

import java.util.function.Predicate;

public final class class_2902 {
    private final class_2791 chunk;
    private final class_2903 type;

    class_2902(class_2791 chunk, class_2903 type) {
        this.chunk = chunk;
        this.type = type;
    }

    /**
     * Rescans the sections on every call instead of reading stored heights.
     */
    public int method_12603(int lx, int lz) {
        int column = (lz & 15) << 4 | (lx & 15);
        int bottomY = chunk.method_31607();
        for (int s = chunk.sectionCount() - 1; s >= 0; s--) {
            class_2680[] section = chunk.section(s);
            if (section == null) {
                continue;
            }
            for (int y = 15; y >= 0; y--) {
                if (type.counts.test(section[y << 8 | column])) {
                    return bottomY + (s << 4) + y + 1;
                }
            }
        }
        return bottomY;
    }

    /**
     * Only two of Minecraft's six heightmap types.
     */
    public enum class_2903 {
        field_13195(s -> s.method_26204().solid() && s.method_26227().method_15769()),
        field_13197(s -> s.method_26204().solid() || !s.method_26227().method_15769());

        private final Predicate<class_2680> counts;

        class_2903(Predicate<class_2680> counts) {
            this.counts = counts;
        }
    }
}
