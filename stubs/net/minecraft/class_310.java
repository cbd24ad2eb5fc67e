// Stand-in for Minecraft's MinecraftClient (class_310): player, world, options, window and particles.
package net.minecraft;

import java.io.File;

public class class_310 {
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final File field_1697;
    public final class_702 particles = new class_702();
    private final class_276 framebuffer = new class_276();
    private final class_1041 window = new class_1041(framebuffer);
    private boolean stopScheduled;

    public class_310(File runDirectory) {
        this.field_1697 = runDirectory;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    /**
     * Only records the request, unlike Minecraft's scheduleStop, which ends the client's run loop.
     */
    public void method_1592() {
        stopScheduled = true;
    }

    public boolean stopScheduled() {
        return stopScheduled;
    }

    public class_1041 method_22683() {
        return window;
    }
}
