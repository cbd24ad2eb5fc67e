// Stand-in for Minecraft's SpriteBillboardParticle (class_4003): a particle drawn with one sprite.
package net.minecraft;

public abstract class class_4003 extends class_703 {
    protected class_2960 sprite;

    protected class_4003(class_638 world, double x, double y, double z, double vx, double vy, double vz) {
        super(world, x, y, z, vx, vy, vz);
    }

    protected void method_18140(class_4002 sprites) {
        this.sprite = sprites.method_18138(field_3840);
    }
}
