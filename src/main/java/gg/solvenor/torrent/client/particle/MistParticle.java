/*
 * A particle that starts with field_3841 at 0 and sets it on each method_3070 call from a
 * triangular envelope over field_3866 / field_3847, scaled by a per-particle peak. The Factory
 * builds one per request and hands every particle the sprite set it was constructed with.
 */
package gg.solvenor.torrent.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2400;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/** Slow, large, faint mist particle that fades in and back out over its life. */
@Environment(EnvType.CLIENT)
public class MistParticle extends class_4003 {

    /**
     * Fixed at construction, so each particle keeps its own peak for the envelope in method_3070.
     */
    private final float peakAlpha;

    protected MistParticle(class_638 world, double x, double y, double z, double vx, double vy, double vz,
                           class_4002 sprites) {
        super(world, x, y, z, 0.0, 0.0, 0.0);
        // Velocity is set directly rather than through the super constructor.
        this.field_3852 = vx;
        this.field_3869 = vy;
        this.field_3850 = vz;
        this.method_18140(sprites);
        this.method_3087(1.7f + this.field_3840.method_43057() * 1.9f);
        this.field_3847 = 50 + this.field_3840.method_43048(50);
        this.field_3844 = 0.0f;      // no gravity
        this.field_3862 = false;
        this.field_28786 = 0.985f;   // velocity slowly damped each tick
        this.peakAlpha = 0.16f + this.field_3840.method_43057() * 0.16f;
        // Starts at 0, so nothing shows until the first method_3070 update raises it.
        this.field_3841 = 0.0f;
        this.field_3861 = 0.93f;
        this.field_3842 = 0.97f;
        this.field_3859 = 1.0f;
    }

    @Override
    public void method_3070() {
        super.method_3070();
        if (this.field_3843) return;
        // The float cast stops integer division from truncating the ratio to 0.
        float t = (float) this.field_3866 / this.field_3847;
        // Swell in / drift out.
        float shape = t < 0.28f ? t / 0.28f : (1.0f - t) / 0.72f;
        // The clamp keeps the envelope within 0..1 when t falls outside that range.
        this.field_3841 = class_3532.method_15363(shape, 0.0f, 1.0f) * this.peakAlpha;
    }

    public class_3999 method_18122() {
        return class_3999.field_17829;
    }

    @Environment(EnvType.CLIENT)
    public static class Factory implements class_707<class_2400> {
        private final class_4002 sprites;

        public Factory(class_4002 sprites) {
            this.sprites = sprites;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 world, double x, double y, double z,
                                           double vx, double vy, double vz) {
            // Every particle gets the same sprite set held by this factory.
            return new MistParticle(world, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
