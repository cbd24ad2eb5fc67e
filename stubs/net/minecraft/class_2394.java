// Stand-in for Minecraft's ParticleEffect (class_2394); plain behaviour for the mod's calls.
package net.minecraft;

public interface class_2394 {
    class_2396<?> method_10295();
}
