// Stand-in for Minecraft's Particle (class_703): ages, falls with its gravity, moves and slows.
package net.minecraft;

public abstract class class_703 {
    protected final class_638 field_3851;
    protected double field_3874, field_3854, field_3871;
    protected double field_3852, field_3869, field_3850;
    protected final class_5819 field_3840 = class_5819.method_43049(System.nanoTime());
    protected int field_3847 = 20;
    protected int field_3866;
    protected float field_3844;
    protected boolean field_3862 = true;
    protected float field_28786 = 0.98f;
    protected float field_3841 = 1.0f;
    protected float field_3861 = 1.0f, field_3842 = 1.0f, field_3859 = 1.0f;
    protected boolean field_3843;
    protected float scale = 1.0f;

    protected class_703(class_638 world, double x, double y, double z, double vx, double vy, double vz) {
        this.field_3851 = world;
        this.field_3874 = x;
        this.field_3854 = y;
        this.field_3871 = z;
        // Velocity is kept as given and lifetime stays 20 ticks, where Minecraft adds random
        // spread to both.
        this.field_3852 = vx;
        this.field_3869 = vy;
        this.field_3850 = vz;
    }

    public void method_3070() {
        if (field_3866++ >= field_3847) {
            field_3843 = true;
            return;
        }
        field_3869 -= 0.04 * field_3844;
        // No collision or ground friction here.
        field_3874 += field_3852;
        field_3854 += field_3869;
        field_3871 += field_3850;
        field_3852 *= field_28786;
        field_3869 *= field_28786;
        field_3850 *= field_28786;
    }

    public class_703 method_3087(float scale) {
        this.scale *= scale;
        return this;
    }

    public float alpha() {
        return field_3841;
    }

    public boolean dead() {
        return field_3843;
    }

    public abstract class_3999 method_18122();
}
