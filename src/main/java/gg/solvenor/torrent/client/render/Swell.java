package gg.solvenor.torrent.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The swells that move through the river — one helper, so the foam and the spray agree on where the
 * washes are at a given moment.
 */
@Environment(EnvType.CLIENT)
public final class Swell {
    /** The swell direction, in world XZ radians. */
    public static final double ANGLE = 0.62;

    private Swell() {
    }

    /**
     * FoamRenderer builds its swell texture axes from these values, so changing ANGLE rotates the
     * drawn swell and the washes together.
     */
    public static final double COS = Math.cos(ANGLE);
    public static final double SIN = Math.sin(ANGLE);
    /** Direction of the slow set carrier. */
    private static final double ANGLE2 = 1.23;
    private static final double COS2 = Math.cos(ANGLE2);
    private static final double SIN2 = Math.sin(ANGLE2);

    /** Along-direction scale of the swells, in blocks. */
    public static final double WAVELENGTH = 12.0;
    /** Across-direction scale of the swells, in blocks. */
    public static final double BANDWIDTH = 7.0;
    /** Wavelength of the slow set carrier, in blocks. */
    private static final double SET_LENGTH = 53.0;

    public static double phase(double time) {
        return time * 0.055;
    }

    /**
     * along and across rotate (x, z) by ANGLE. Their axes are perpendicular and of unit length, so
     * both are measured in blocks.
     */
    public static double along(double x, double z) {
        return x * COS + z * SIN;
    }

    public static double across(double x, double z) {
        return -x * SIN + z * COS;
    }

    /**
     * Wave amplitude in [0, 1]: a slow set carrier plus a faster carrier along the swells, both
     * scrolling over time.
     */
    public static double amplitude(double x, double z, double time) {
        // The set carrier repeats every 53 blocks along ANGLE2.
        double setLong = Math.sin((x * COS2 + z * SIN2) / SET_LENGTH * Math.PI * 2.0 - time * 0.011);
        double fast = Math.sin(along(x, z) / (WAVELENGTH * 2.4) * Math.PI * 2.0 - time * 0.028);
        // Stays in [0, 1]. It reaches 0 only when both sines are -1 and 1 only when both are +1.
        return 0.5 + 0.35 * setLong + 0.15 * fast;
    }

    /**
     * The washes: a travelling sine along the swells, shaped so it lingers near its peaks.
     *
     * @return a value in [0, 1], highest where the washes are
     */
    public static double wash(double x, double z, double time) {
        // The period is 19.2 blocks along the swell. The crests move about 0.075 * 19.2 / 2π ≈
        // 0.23 blocks per time unit.
        double p = along(x, z) / (WAVELENGTH * 1.6) * Math.PI * 2.0 - time * 0.075;
        double s = Math.sin(p);
        // An exponent below 1 pulls |s| toward 1, so the value lingers near its extremes, and
        // copySign restores the sign. For example, s = 0.5 gives 0.5^0.65 ≈ 0.637, so wash ≈ 0.82.
        return 0.5 + 0.5 * Math.copySign(Math.pow(Math.abs(s), 0.65), s);
    }
}
