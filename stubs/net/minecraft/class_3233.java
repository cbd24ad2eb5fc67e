// Stand-in for Minecraft's ChunkRegion (class_3233): the world a chunk is generated in.
package net.minecraft;

public class class_3233 {
    private final class_3218 world;

    public class_3233(class_3218 world) {
        this.world = world;
    }

    public class_3218 method_8410() {
        return world;
    }
}
