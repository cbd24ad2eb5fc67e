/*
 * Six reach styles, each fixing width, depth and bank multipliers and a roughness. byIndex picks
 * one by wrapped index. choose picks one from slope, incision and a random roll, checking the
 * gorge case first and then slope bands from steep to flat.
 */
package gg.solvenor.torrent.hydro;

/**
 * Le caractère d'un tronçon : multiplicateurs de largeur, de profondeur et de berge, et rugosité.
 */
public enum RiverStyle {
    TORRENT(0.72, 0.65, 0.55, 0.9),
    GORGE(0.85, 1.35, 0.22, 0.5),
    BRAIDED(1.55, 0.45, 1.25, 1.5),
    MEANDERING(1.2, 1.05, 1.45, 0.5),
    MARSH(2.8, 0.3, 2.1, 0.8),
    CALM(1.0, 1.0, 1.0, 0.55);

    public final double widthMul;
    public final double depthMul;
    public final double bankMul;
    public final double roughness;

    /**
     * values() returns a new array on each call, so one copy is kept for byIndex.
     */
    private static final RiverStyle[] ALL = values();

    RiverStyle(double widthMul, double depthMul, double bankMul, double roughness) {
        this.widthMul = widthMul;
        this.depthMul = depthMul;
        this.bankMul = bankMul;
        this.roughness = roughness;
    }

    public static RiverStyle byIndex(int i) {
        // floorMod wraps any int into range, so -1 gives CALM and 7 gives GORGE.
        return ALL[Math.floorMod(i, ALL.length)];
    }

    public static RiverStyle choose(double grade, int basin, double cut, double roll) {
        // Deep incision with a moderate slope wins over every slope band below.
        if (cut > 18.0 && grade > 0.06 && roll < 0.55) {
            return GORGE;
        }
        // Within each band the roll splits among styles; e.g. grade 0.1, cut 5, roll 0.5 skips the
        // first three tests, fails roll < 0.3 and passes roll < 0.65, giving MEANDERING.
        if (grade > 0.137) {
            return roll < 0.8 ? TORRENT : GORGE;
        }
        if (grade > 0.112) {
            if (roll < 0.45) {
                return TORRENT;
            }
            return roll < 0.7 ? MEANDERING : CALM;
        }
        if (grade > 0.084) {
            if (roll < 0.3) {
                return BRAIDED;
            }
            return roll < 0.65 ? MEANDERING : CALM;
        }
        // Flattest band, grade 0.084 or less, the only one that can return MARSH.
        if (roll < 0.34) {
            return MARSH;
        }
        if (roll < 0.62) {
            return BRAIDED;
        }
        return roll < 0.86 ? MEANDERING : CALM;
    }
}
