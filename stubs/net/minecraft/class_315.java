// Stand-in for Minecraft's GameOptions (class_315): the options the probe sets.
package net.minecraft;

public class class_315 {
    public boolean field_1842;
    private final class_7172<Integer> viewDistance = new class_7172<>(12);
    private final class_7172<class_5365> graphicsMode = new class_7172<>(class_5365.field_25427);
    private final class_7172<Boolean> bobView = new class_7172<>(true);
    private final class_7172<class_4063> clouds = new class_7172<>(class_4063.field_18164);
    private final class_7172<Boolean> vsync = new class_7172<>(true);
    private final class_7172<Integer> maxFps = new class_7172<>(120);

    public class_7172<Integer> method_42503() {
        return viewDistance;
    }

    public class_7172<class_5365> method_42534() {
        return graphicsMode;
    }

    public class_7172<Boolean> method_42448() {
        return bobView;
    }

    public class_7172<class_4063> method_42528() {
        return clouds;
    }

    public class_7172<Boolean> method_42433() {
        return vsync;
    }

    public class_7172<Integer> method_42524() {
        return maxFps;
    }
}
