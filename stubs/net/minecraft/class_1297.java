// Stand-in for Minecraft's Entity (class_1297): position, velocity, vehicle and the base tick.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_1297 {
    protected class_1937 world;
    private double x, y, z;
    private class_243 velocity = new class_243(0, 0, 0);
    public boolean field_6037;
    private class_1297 vehicle;
    private boolean removed;
    public int field_6012;

    public class_1297(class_1937 world) {
        this.world = world;
    }

    /** The base tick; the mod's current is injected at its end. */
    public void method_5670() {
        field_6012++;
    }

    /** Full tick: base tick, then the velocity moves the entity. */
    public void method_5773() {
        // Moves by the velocity after the base tick here, unlike Minecraft's Entity tick, which
        // runs only the base tick.
        method_5670();
        if (vehicle == null) {
            method_5814(x + velocity.field_1352, y + velocity.field_1351, z + velocity.field_1350);
        }
    }

    public boolean method_5799() {
        return world.method_8316(new class_2338(class_3532.method_15357(x), class_3532.method_15357(y),
                class_3532.method_15357(z))).method_15767(class_3486.field_15517);
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    /**
     * Always accepts here, unlike Minecraft, which can refuse a ride and then returns false.
     */
    public boolean method_5804(class_1297 ridden) {
        vehicle = ridden;
        return true;
    }

    public class_1937 method_37908() {
        return world;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18800(double vx, double vy, double vz) {
        velocity = new class_243(vx, vy, vz);
    }

    public class_1923 method_31476() {
        return new class_1923(class_3532.method_15357(x) >> 4, class_3532.method_15357(z) >> 4);
    }

    public boolean method_31481() {
        return removed;
    }

    public void method_5650() {
        removed = true;
    }

    public MinecraftServer method_5682() {
        return world.method_8503();
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
