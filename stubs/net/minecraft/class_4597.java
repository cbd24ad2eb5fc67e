// Stand-in for Minecraft's VertexConsumerProvider (class_4597) and its Immediate.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    abstract class class_4598 implements class_4597 {
        public abstract void method_22994(class_1921 layer);
    }
}
