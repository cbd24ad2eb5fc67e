// Stand-in for Minecraft's ClientPlayerEntity (class_746).
package net.minecraft;

/**
 * Unlike Minecraft's client player, this takes only a world and handler.
 */
public class class_746 extends class_1297 {
    public final class_634 field_3944;
    private final class_1656 abilities = new class_1656();
    public float yaw, pitch;

    public class_746(class_638 world, class_634 networkHandler) {
        super(world);
        this.field_3944 = networkHandler;
    }

    public class_1656 method_31549() {
        return abilities;
    }
}
