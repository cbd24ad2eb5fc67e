// Stand-in for Minecraft's ServerWorld (class_3218); plain behaviour for the mod's calls.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager;
    private final LongSet forced = new LongOpenHashSet();
    public final List<class_1297> entities = new ArrayList<>();

    public class_3218(MinecraftServer server, class_3754 generator, long seed) {
        super(null, seed);
        this.server = server;
        this.chunkManager = new class_3215(this, generator, new class_7138(seed));
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    /** A forced chunk is generated on the next tick and stays loaded until it is released. */
    public boolean method_17988(int cx, int cz, boolean forced) {
        long key = class_1923.method_8331(cx, cz);
        return forced ? this.forced.add(key) : this.forced.remove(key);
    }

    public LongSet method_17984() {
        return forced;
    }

    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e instanceof class_3222 p && !p.method_31481()) players.add(p);
        }
        return players;
    }

    public boolean method_8649(class_1297 entity) {
        // Only appends to the list, with no check for an entity already present, which Minecraft's
        // world refuses.
        return entities.add(entity);
    }

    @Override
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }
}
