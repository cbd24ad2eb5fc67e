// Stand-in for Minecraft's ClientWorld (class_638): reads the integrated server's chunks, hands particles to the client.
package net.minecraft;

import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    private final class_702 particles;

    public class_638(Map<Long, class_2791> chunks, long seed, class_702 particles) {
        super(chunks, seed);
        this.particles = particles;
    }

    @Override
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        particles.method_3056(particle, x, y, z, vx, vy, vz);
    }

    @Override
    public MinecraftServer method_8503() {
        return null;
    }
}
