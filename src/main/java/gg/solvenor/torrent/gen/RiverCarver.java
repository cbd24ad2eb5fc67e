package gg.solvenor.torrent.gen;

import gg.solvenor.torrent.TorrentConfig;
import gg.solvenor.torrent.compat.Mc;
import gg.solvenor.torrent.hydro.HydroMath;
import gg.solvenor.torrent.hydro.RiverNetwork;
import gg.solvenor.torrent.hydro.RiverSample;
import gg.solvenor.torrent.hydro.RiverStyle;

import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2258;
import net.minecraft.class_2338;
import net.minecraft.class_2404;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2902;

/**
 * Creuse les rivières du réseau dans un chunk : chenal, berges, lit et
 * végétation selon le {@link RiverStyle} de chaque tronçon.
 *
 * Seuls les blocs du chunk sont lus et écrits ; les choix de forme et de
 * plantation passent par des hachages et bruits positionnels seedés.
 */
public final class RiverCarver {

    private RiverCarver() {}

    private static final class_2680 WATER = class_2246.field_10382.method_9564();
    private static final class_2680 FALLING_WATER =
            class_2246.field_10382.method_9564().method_11657(class_2404.field_11278, 8);
    private static final class_2680 FLOWING_WATER =
            class_2246.field_10382.method_9564().method_11657(class_2404.field_11278, 1);

    /** Eau courante de niveau {@code level}, borné à 1…7. */
    private static class_2680 flowing(int level) {
        return class_2246.field_10382.method_9564().method_11657(class_2404.field_11278, Math.max(1, Math.min(7, level)));
    }

    private static final class_2680 SOUL_SAND = class_2246.field_10114.method_9564();
    private static final class_2680 BUBBLES = class_2246.field_10422
            .method_9564().method_11657(class_2258.field_10680, false); // bouillonne vers le haut
    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private static final class_2680 GRAVEL = class_2246.field_10255.method_9564();
    private static final class_2680 SAND = class_2246.field_10102.method_9564();
    private static final class_2680 CLAY = class_2246.field_10460.method_9564();
    private static final class_2680 DIRT = class_2246.field_10566.method_9564();
    private static final class_2680 STONE = class_2246.field_10340.method_9564();
    private static final class_2680 COBBLE = class_2246.field_10445.method_9564();
    private static final class_2680 ANDESITE = class_2246.field_10115.method_9564();
    private static final class_2680 MUD = class_2246.field_37576.method_9564();
    private static final class_2680 SEAGRASS = class_2246.field_10376.method_9564();
    private static final class_2680 SUGAR_CANE = class_2246.field_10424.method_9564();

    /** Au-delà de cet encaissement du terrain au-dessus de l'eau, le chenal reste sous voûte. */
    private static final double MAX_INCISION = 14.0;
    /** Hauteur max. de l'eau au-dessus du terrain ; au-delà, rien n'est creusé. */
    private static final double MAX_EMBANKMENT = 12.0;
    private static final double TAPER = 5.0;

    private static final class_2680 LILY_PAD = class_2246.field_10588.method_9564();
    private static final class_2680 MOSS = class_2246.field_28681.method_9564();
    private static final class_2680 MOSSY_COBBLE = class_2246.field_9989.method_9564();
    private static final class_2680 MOSS_CARPET = class_2246.field_28680.method_9564();

    public static void carve(class_2791 chunk, RiverNetwork network, long seed) {
        class_1923 pos = chunk.method_12004();
        int x0 = pos.method_8326();
        int z0 = pos.method_8328();

        List<RiverNetwork.Piece> candidates = network.piecesForChunk(pos.field_9181, pos.field_9180);
        if (candidates.isEmpty()) return;

        int seaLevel = network.seaLevel();
        int bottomY = chunk.method_31607();
        int topLimit = Mc.topYInclusive(chunk);
        class_2338.class_2339 mp = new class_2338.class_2339();
        int[] reeds = new int[256]; // positions pour les roseaux
        int reedCount = 0;

        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = x0 + lx;
                int z = z0 + lz;
                RiverSample s = network.sample(x + 0.5, z + 0.5, candidates);
                if (s == null) continue;

                int wy = (int) Math.floor(s.waterLevel());
                int top = surfaceTop(chunk, mp, lx, lz, wy, bottomY, topLimit);
                // surfaceTop returns bottomY when no solid block is found, which is caught here.
                if (top < bottomY + 2) continue; // pas de terrain dans la chunk : on ne fabrique pas
                // eau au niveau de la mer ou dessous : on ne creuse que si le terrain atteint la mer
                if (wy <= seaLevel && top < seaLevel) continue;

                // le chenal s'élargit au pied d'une chute
                double hw = s.halfWidth();
                // A plunge of 6 or more widens the channel by 45 %; a plunge of 3 widens it by
                // 22.5 %.
                if (s.plunge() > 0.0) hw *= 1.0 + 0.45 * Math.min(1.0, s.plunge() / 6.0);

                // hauteur du terrain au-dessus de l'eau : trop haute, le chenal passe sous voûte ;
                // trop basse (eau au-dessus du terrain), on ne creuse rien
                double incision = top - s.waterLevel();
                boolean covered = incision > MAX_INCISION;
                if (-incision > MAX_EMBANKMENT) continue;

                // Narrowing starts at 9.5 so the factor is 1.0 there. It falls to 0.4 at 11 and to
                // 0 at 12, matching MAX_EMBANKMENT.
                if (-incision > 9.5) {
                    // le chenal se rétrécit à l'approche de la hauteur max.
                    hw *= (MAX_EMBANKMENT + incision) / 2.5;
                    if (hw < 0.6) continue;
                }

                // l'axe du chenal dévie selon un bruit basse fréquence (sauf en eau calme)
                double lean = s.still() ? 0.0
                        : 0.34 * HydroMath.noise2(seed, 83, x / 38.0, z / 38.0);
                // Distance from the shifted axis. A positive lean moves the axis toward positive
                // side() values.
                double off = Math.abs(s.side() - lean * hw);

                // largeur de berge : croît avec le terrain au-dessus de l'eau,
                // plus large du côté opposé à la déviation de l'axe
                double cut = Math.max(0.0, top - (wy + 2.0)); // hauteur du terrain au-dessus de l'eau + 2
                // When lean and side share a sign, this bank narrows, down to 0.45; on the other
                // side it widens, up to 1.7.
                double bankMul = HydroMath.clamp(1.0 - 1.15 * lean * Math.signum(s.side()), 0.45, 1.7);
                // With hw 3 and cut 0, the raw width is 2.8 before the multipliers. Terrain height
                // adds at most 16.
                double bank = HydroMath.clamp(
                        (1.6 + hw * 0.4 + Math.min(cut * 0.9, 16.0))
                                * bankMul * s.style().bankMul, 1.0, 28.0);
                if (off > hw + bank) continue;

                // matériau de surface vanilla ; terre si air ou fluide
                class_2680 surface = chunk.method_8320(mp.method_10103(lx, top, lz));
                // Ensures the bank skin copied from the surface is never air or a fluid.
                if (surface.method_26215() || !surface.method_26227().method_15769()) surface = DIRT;

                if (off <= hw) {
                    carveChannel(chunk, mp, lx, lz, x, z, wy, top, hw, off, s, seed, bottomY, topLimit, covered,
                            network, candidates);
                } else if (!covered) {
                    // Banks under a vault are left untouched; only the wet channel is carved
                    // there.
                    reedCount = carveBank(chunk, mp, lx, lz, x, z, wy, top, hw, off, bank, s, surface, seed,
                            bottomY, topLimit, reeds, reedCount);
                }
            }
        }
        // Planting waits until every column is carved, so the wet test sees channel water placed
        // after the bank column.
        plantReeds(chunk, mp, reeds, reedCount, seed, x0, z0);
    }

    /**
     * Cannes à sucre sur les positions retenues en berge, posées sur du sable
     * quand une eau borde la case.
     */
    private static void plantReeds(class_2791 chunk, class_2338.class_2339 mp, int[] reeds, int count,
                                   long seed, int x0, int z0) {
        for (int i = 0; i < count; i++) {
            int packed = reeds[i];
            int lx = (packed >> 20) & 15;
            int lz = (packed >> 16) & 15;
            // Returns the bank-top height. Sand replaces it, and the canes stand on top.
            int y = (packed & 0xFFFF) - 2048;
            boolean wet = isWater(chunk, mp, lx + 1, y, lz) || isWater(chunk, mp, lx - 1, y, lz)
                    || isWater(chunk, mp, lx, y, lz + 1) || isWater(chunk, mp, lx, y, lz - 1);
            if (!wet) continue;
            set(chunk, mp, lx, y, lz, SAND);
            // With f01 in [0,1), this gives 1 to 3 canes. The candidate test required bankTop + 3
            // ≤ topLimit, so all of them fit.
            int height = 1 + (int) (HydroMath.f01(seed, x0 + lx, z0 + lz, 73) * 3.0);
            for (int k = 1; k <= height; k++) set(chunk, mp, lx, y + k, lz, SUGAR_CANE);
        }
    }

    /** Vrai si une colonne voisine est dans un chenal dont le niveau d'eau vaut {@code y}. */
    private static boolean alimentee(RiverNetwork net, List<RiverNetwork.Piece> candidates, int x, int z, int y) {
        for (int i = 0; i < 4; i++) {
            int nx = x + (i == 0 ? 1 : i == 1 ? -1 : 0);
            int nz = z + (i == 2 ? 1 : i == 3 ? -1 : 0);
            RiverSample n = net.sample(nx + 0.5, nz + 0.5, candidates);
            // Samples the network rather than blocks, so neighbours outside the chunk can be
            // tested without reading them.
            if (n != null && n.distance() <= n.halfWidth() && (int) Math.floor(n.waterLevel()) == y) {
                return true;
            }
        }
        return false;
    }

    private static boolean isWater(class_2791 chunk, class_2338.class_2339 mp, int lx, int y, int lz) {
        return chunk.method_8320(mp.method_10103(lx, y, lz)).method_27852(class_2246.field_10382);
    }

    /** Le chenal mouillé : profil en cuvette, eau, marches, lit et végétation selon le style. */
    private static void carveChannel(class_2791 chunk, class_2338.class_2339 mp, int lx, int lz, int x, int z,
                                     int wy, int top, double hw, double d, RiverSample s,
                                     long seed, int bottomY, int topLimit, boolean covered,
                                     RiverNetwork network, List<RiverNetwork.Piece> candidates) {
        // profil : profond dans l'axe, remontant en arc vers les bords
        double r = hw <= 0.0 ? 1.0 : d / hw;
        // Gives a quarter-circle profile. At r 0, the bed is at wy − depth + rough; at r 1, it is
        // at wy − 0.85 + rough. For example, wy 62, depth 3 and r 0.6 give bowl 0.8 and a bed of
        // 59.43 before roughness, hence water at 60–62.
        double bowl = Math.sqrt(Math.max(0.0, 1.0 - r * r));
        // rugosité du fond selon le style
        double rough = HydroMath.f11(seed, x, z, 91) * s.style().roughness;
        // profondeur modulée par un bruit
        double depth = s.depth() * (1.0 + 0.32 * HydroMath.noise2(seed, 97, x / 29.0, z / 29.0));
        // fosse plus profonde au pied d'une chute, bornée à 11
        if (s.plunge() > 0.0) {
            depth = Math.min(depth + 1.4 + s.plunge() * 0.85, 11.0);
        }
        double bed = wy - 0.85 - (depth - 0.85) * bowl + rough;
        // bancs émergés : toujours en style tressé, sinon sur les bords des grands bassins
        boolean braided = s.style() == RiverStyle.BRAIDED;
        if (braided || (s.basin() > 20 && r > 0.3)) {
            double scale = braided ? 11.0 : 23.0; // la tresse serre ses boucles
            double n = HydroMath.noise2(seed, 61, x / scale, z / scale);
            double from = braided ? 0.0 : 0.3;
            double bias = braided ? 0.02 : 0.28;
            // Braided channels start at r 0, so bars can rise anywhere across them. Otherwise bars
            // appear only beyond r 0.3 in basins over 20.
            double emerge = (n - bias) * Math.max(0.0, r - from) / Math.max(0.1, 1.0 - from);
            // un chenal tressé a des bancs plus franchement émergés
            if (braided) emerge = Math.max(emerge, (n - 0.34) * 0.9);
            if (emerge > 0.0) bed += emerge * (depth + (braided ? 3.4 : 2.2));
        }
        int bedY = (int) Math.floor(bed);

        // A bar raised above the water is flattened to wy: a dry bed block at water level with no
        // water above it.
        bedY = Math.min(bedY, wy);                  // le lit ne dépasse pas le niveau d'eau
        // Applied last, so the world floor wins if wy itself is too low.
        bedY = Math.max(bedY, bottomY + 1);         // ni ne descend sous le fond du monde

        // à ciel ouvert, on dégage le terrain au-dessus de l'eau ; sous voûte, on le laisse
        if (!covered) {
            for (int y = wy + 1; y <= Math.min(top, topLimit); y++) {
                set(chunk, mp, lx, y, lz, AIR);
            }
        }
        // remplissage d'eau du lit jusqu'au niveau
        for (int y = bedY + 1; y <= wy; y++) {
            set(chunk, mp, lx, y, lz, WATER);
        }

        // juste après une marche : nappe d'eau remontant jusqu'à la lèvre amont,
        // eau tombante pour une chute (2+), eau courante pour un rapide
        boolean fall = s.drop() >= 2.0;
        double reach = fall ? 2.2 : 1.0;
        // seulement si une colonne voisine porte l'eau au niveau du dessus
        if (!covered && s.drop() >= 1.0 && s.pastStep() >= 0.0 && s.pastStep() <= reach && r < 0.85) {
            if (alimentee(network, candidates, x, z, (int) Math.floor(s.waterLevel() + s.drop()))) {
                // wy 60 and drop 2.6 give a lip of 63, so the sheet fills 61–63. For a fall, 63 is
                // flowing water.
                int lip = (int) Math.round(wy + s.drop());
                class_2680 sheet = fall ? FALLING_WATER : FLOWING_WATER;
                int hi = Math.min(lip, topLimit);
                for (int y = wy + 1; y <= hi; y++) {
                    // le sommet d'une chute est en eau courante
                    set(chunk, mp, lx, y, lz, fall && y == hi ? FLOWING_WATER : sheet);
                }
            }
        }

        set(chunk, mp, lx, bedY, lz, bedMaterial(x, z, seed, s));

        // colonne de bulles dans l'axe d'une fosse de chute profonde
        if (!covered && s.plunge() >= 4.0 && r < 0.13 && bedY + 2 < wy) {
            set(chunk, mp, lx, bedY, lz, SOUL_SAND);
            for (int y = bedY + 1; y <= wy; y++) set(chunk, mp, lx, y, lz, BUBBLES);
        }

        // comble l'air ou le fluide sous le lit (24 blocs max.) : matériau du lit
        // sur les deux premiers, pierre ensuite ; arrêt au premier bloc solide
        int guard = 0;
        // The post-increment makes guard 1 and 2 the first two blocks below the bed, and caps the
        // fill at 24 blocks.
        for (int y = bedY - 1; y > bottomY && guard++ < 24; y--) {
            class_2680 under = chunk.method_8320(mp.method_10103(lx, y, lz));
            if (!under.method_26215() && under.method_26227().method_15769()) break;
            set(chunk, mp, lx, y, lz, guard <= 2 ? bedMaterial(x, z, seed, s) : STONE);
        }

        // nénuphars épars en eau calme et à ciel ouvert
        if (!covered && s.still() && bedY < wy && wy + 1 <= topLimit
                && HydroMath.f01(seed, x, z, 103) < 0.05) {
            set(chunk, mp, lx, wy + 1, lz, LILY_PAD);
        }

        // végétation et blocs selon le style, à ciel ouvert et avec de l'eau
        if (!covered && bedY < wy) {
            // Runs after the lily pad step, so MARSH may place a second lily on the same spot.
            switch (s.style()) {
                case MARSH -> {
                    double n = HydroMath.noise2(seed, 151, x / 9.0, z / 9.0);
                    if (wy + 1 <= topLimit && n > 0.22 && HydroMath.f01(seed, x, z, 157) < 0.22) {
                        set(chunk, mp, lx, wy + 1, lz, LILY_PAD);
                    } else if (HydroMath.f01(seed, x, z, 163) < 0.13) {
                        set(chunk, mp, lx, bedY + 1, lz, SEAGRASS); // herbier
                    }
                }
                case TORRENT -> {
                    // blocs rocheux ponctuels dépassant de l'eau
                    if (r < 0.85 && HydroMath.f01(seed, x, z, 167) < 0.055) {
                        int boulderTop = Math.min(wy + 1, topLimit); // pas au-dessus du toit connu
                        class_2680 rock = HydroMath.f01(seed, x, z, 173) < 0.45 ? MOSSY_COBBLE : COBBLE;
                        // Overwrites the bed and the water, up to one block above the surface.
                        for (int by = bedY; by <= boulderTop; by++) set(chunk, mp, lx, by, lz, rock);
                    }
                }
                case BRAIDED -> {
                    if (bedY >= wy - 1 && wy + 1 <= topLimit && HydroMath.f01(seed, x, z, 179) < 0.09) {
                        set(chunk, mp, lx, bedY + 1, lz, SEAGRASS);
                    }
                }
                default -> { }
            }
        }
    }

    /**
     * La berge : profil remontant du niveau d'eau vers le terrain vanilla,
     * par déblai ou par remblai de terre près du chenal.
     */
    private static int carveBank(class_2791 chunk, class_2338.class_2339 mp, int lx, int lz, int x, int z,
                                 int wy, int top, double hw, double d, double bank, RiverSample s,
                                 class_2680 surface, long seed, int bottomY, int topLimit,
                                 int[] reeds, int reedCount) {
        // For example, d − hw of 1.5 with bank 6 gives u 0.25 and t 0.0625.
        double u = HydroMath.clamp((d - hw) / bank, 0.0, 1.0); // 0 = bord de l'eau, 1 = terrain brut
        double fine = HydroMath.noise2(seed, 59, x / 3.3, z / 3.3);
        double broad = HydroMath.noise2(seed, 60, x / 12.0, z / 12.0);

        // près de l'eau, la berge reste au niveau d'eau ou un bloc au-dessus, puis s'élève
        double target;
        if (u < 0.2) {
            target = wy + (broad > 0.15 ? 1.0 : 0.0);
        } else {
            double t = (u - 0.2) / 0.8;
            // montée quadratique, modulée par deux bruits
            target = wy + 0.8 + 3.2 * t * t + 1.35 * fine + 0.95 * broad;
        }
        // déblai borné, plus permissif près de l'eau
        double maxCut = 1.5 + bank * (1.0 - u) * 0.95;
        // The clamps apply in order, and each later one wins. The cut depth is bounded first, then
        // the target is capped at max(top, wy+1), then the fill is capped at 2 blocks.
        target = Math.max(target, top - maxCut);
        target = Math.min(target, Math.max(top, wy + 1.0));
        target = Math.min(target, top + 2.0);       // remblai limité à 2 blocs
        int bankTop = (int) Math.round(target);
        // Applied before the topLimit clamp, so topLimit wins if wy lies above it.
        bankTop = Math.max(bankTop, wy);            // jamais sous le niveau d'eau
        bankTop = Math.min(bankTop, topLimit);      // jamais au-dessus du toit de la chunk

        if (top > bankTop) {
            // déblai jusqu'au niveau voulu, borné au toit connu
            for (int y = bankTop + 1; y <= Math.min(top, topLimit); y++) {
                set(chunk, mp, lx, y, lz, AIR);
            }
        } else if (top < bankTop) {
            // remblai de terre, seulement près du chenal
            if (d - hw > 2.5) return reedCount;
            // Starts at top, so the old surface block is buried too. bankTop itself receives the
            // skin below.
            for (int y = top; y < bankTop; y++) set(chunk, mp, lx, y, lz, DIRT);
        } else if (u > 0.3) {
            // At equal height, only columns with u ≤ 0.3 are re-skinned.
            return reedCount; // rien à faire à cette colonne
        }

        class_2680 skin;
        if (s.plunge() > 0.0 && u < 0.75) {
            // près d'une chute : mousse et pierre moussue
            double m = HydroMath.noise2(seed, 131, x / 6.0, z / 6.0) * 0.5 + 0.5;
            skin = m < 0.6 ? MOSS : m < 0.85 ? MOSSY_COBBLE : surface;
        } else if (u < 0.4 && bankTop <= wy + 2) {
            skin = shoreMaterial(x, z, seed, s);    // plage de pied
        } else {
            skin = surface;                      // la surface vanilla d'origine
        }
        set(chunk, mp, lx, bankTop, lz, skin);
        // tapis de mousse sur une partie des blocs de mousse
        if (s.plunge() > 0.0 && u < 0.6 && bankTop + 1 <= topLimit
                && skin.method_27852(class_2246.field_28681) && HydroMath.f01(seed, x, z, 137) < 0.55) {
            set(chunk, mp, lx, bankTop + 1, lz, MOSS_CARPET);
        }
        // sous la berge, sur 3 blocs : terre à la place de l'air et de la roche
        for (int k = 1; k <= 3; k++) {
            int y = bankTop - k;
            // Stops above the world floor. Only air and the listed blocks turn to dirt.
            if (y <= bottomY) break;
            class_2680 below = chunk.method_8320(mp.method_10103(lx, y, lz));
            if (below.method_26215() || below.method_27852(class_2246.field_10340)
                    || below.method_27852(class_2246.field_10115) || below.method_27852(class_2246.field_10508)
                    || below.method_27852(class_2246.field_10474) || below.method_27852(class_2246.field_28888)
                    || below.method_27852(class_2246.field_27165)) {
                set(chunk, mp, lx, y, lz, DIRT);
            }
        }
        // candidat roseau : berge au niveau d'eau, près du chenal, hors bord de chunk
        if (bankTop == wy && d <= hw + 2.4 && bankTop + 3 <= topLimit
                && lx >= 1 && lx <= 14 && lz >= 1 && lz <= 14
                && HydroMath.f01(seed, x, z, 71) < 0.16) {
            // Packs lx into bits 20–23, lz into bits 16–19 and y+2048 into the low 16 bits, so y
            // must stay within -2048…63487. For example, lx 3, lz 5, y 62 gives 3145728 + 327680 +
            // 2110 = 3475518. There is at most one entry per column, so 256 slots are enough.
            reeds[reedCount++] = (lx << 20) | (lz << 16) | ((bankTop + 2048) & 0xFFFF);
        }
        return reedCount;
    }

    /** Le matériau du lit, selon le style et la taille du bassin. */
    private static class_2680 bedMaterial(int x, int z, long seed, RiverSample s) {
        // A plunge overrides the style choice.
        if (s.plunge() > 0.0) {
            // au pied d'une chute : pierre, pierre moussue ou gravier
            double n = HydroMath.f01(seed, x, z, 17);
            return n < 0.3 ? STONE : n < 0.55 ? MOSSY_COBBLE : GRAVEL;
        }
        double n = HydroMath.noise2(seed, 13, x / 7.0, z / 7.0) * 0.5 + 0.5;
        return switch (s.style()) {
            case MARSH -> n < 0.55 ? MUD : n < 0.82 ? CLAY : DIRT;
            case TORRENT -> n < 0.3 ? COBBLE : n < 0.52 ? MOSSY_COBBLE : n < 0.78 ? ANDESITE : GRAVEL;
            case BRAIDED -> n < 0.62 ? GRAVEL : SAND;
            case GORGE -> n < 0.55 ? STONE : n < 0.8 ? GRAVEL : ANDESITE;
            default -> {
                // Basin 45 gives sandiness 0.5: clay below 0.15, sand below 0.575, gravel above.
                double sandiness = HydroMath.clamp(s.basin() / 90.0, 0.0, 1.0); // plus de sable avec le bassin
                if (n < 0.1 + 0.1 * sandiness) yield CLAY;
                yield n < 0.35 + 0.45 * sandiness ? SAND : GRAVEL;
            }
        };
    }

    /** La plage de pied, mosaïque de sable et gravier mêlés. */
    private static class_2680 shoreMaterial(int x, int z, long seed, RiverSample s) {
        double n = HydroMath.noise2(seed, 29, x / 9.0, z / 9.0) * 0.5 + 0.5;
        // Basins of 60 or more give sand for n below 0.85.
        double sandiness = HydroMath.clamp(s.basin() / 60.0, 0.0, 1.0);
        return n < 0.3 + 0.55 * sandiness ? SAND : GRAVEL;
    }

    private static void set(class_2791 chunk, class_2338.class_2339 mp, int lx, int y, int lz, class_2680 state) {
        Mc.setBlock(chunk, mp.method_10103(lx, y, lz), state);
    }

    /**
     * Sommet du terrain de la colonne d'après la heightmap ; à défaut, premier
     * bloc solide non fluide en descendant depuis {@code wy + 64}.
     */
    private static int surfaceTop(class_2791 chunk, class_2338.class_2339 mp, int lx, int lz, int wy, int bottomY, int topLimit) {
        class_2902 hm = chunk.method_12032(class_2902.class_2903.field_13195);
        // Taking 1 off the heightmap value gives the topmost block. Values outside the chunk's
        // range fall through to the scan.
        int y = hm == null ? Integer.MIN_VALUE : hm.method_12603(lx, lz) - 1;
        if (y > bottomY && y <= topLimit) return y;

        // repli : premier bloc solide non fluide en descendant
        for (int scan = Math.min(topLimit, wy + 64); scan > bottomY; scan--) {
            class_2680 st = chunk.method_8320(mp.method_10103(lx, scan, lz));
            if (!st.method_26215() && st.method_26227().method_15769()) return scan;
        }
        return bottomY;
    }

    public static boolean enabled() {
        return TorrentConfig.get().generateRivers;
    }
}
