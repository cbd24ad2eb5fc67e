package gg.solvenor.torrent.compat;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_6910;
import net.minecraft.class_7138;

/** The calls that change between Minecraft versions, in one place. */
public final class Mc {

    private Mc() {}

    /** The density function whose sign tells solid (positive) from air, before jaggedness. */
    public static class_6910 initialDensity(class_7138 noiseConfig) {
        return noiseConfig.method_42371().comp_412();
    }

    /** Highest block Y the chunk can hold. */
    public static int topYInclusive(class_2791 chunk) {
        return chunk.method_31607() + chunk.method_31605() - 1;
    }

    public static void setBlock(class_2791 chunk, class_2338 pos, class_2680 state) {
        chunk.method_12010(pos, state, false);
    }
}
