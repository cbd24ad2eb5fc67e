// Stand-in for Minecraft's ServerPlayerEntity (class_3222): messages are printed and kept.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3222 extends class_1297 {
    public final List<String> received = new CopyOnWriteArrayList<>();

    public class_3222(class_3218 world) {
        super(world);
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }

    public void method_7353(class_2561 text, boolean overlay) {
        // The overlay flag is ignored: both kinds are kept and printed alike.
        String s = text.getString();
        received.add(s);
        System.out.println("[chat] " + s);
    }
}
