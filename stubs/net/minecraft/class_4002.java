// Stand-in for Minecraft's SpriteProvider (class_4002): gives one of a particle's sprites.
package net.minecraft;

public interface class_4002 {
    class_2960 method_18138(class_5819 random);
}
