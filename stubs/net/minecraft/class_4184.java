// Stand-in for Minecraft's Camera (class_4184): position, yaw and what it is submerged in.
package net.minecraft;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private float yaw;
    private class_5636 submersion = class_5636.field_27888;

    public void update(class_243 pos, float yaw, class_5636 submersion) {
        this.pos = pos;
        this.yaw = yaw;
        this.submersion = submersion;
    }

    public class_243 method_19326() {
        return pos;
    }

    public float method_19330() {
        return yaw;
    }

    public class_5636 method_19334() {
        return submersion;
    }
}
