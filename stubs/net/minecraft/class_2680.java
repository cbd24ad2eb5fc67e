// Stand-in for Minecraft's BlockState (class_2680); plain behaviour for the mod's calls.
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;
    private final Comparable<?>[] values;

    class_2680(class_2248 block, Comparable<?>[] values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() {
        return block;
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        int i = index(property);
        if (values[i].equals(value)) {
            return this;
        }
        if (!property.method_11898().contains(value)) {
            throw new IllegalArgumentException("Value " + value + " not allowed for " + property.method_11899() + " on " + block);
        }
        Comparable<?>[] changed = values.clone();
        changed[i] = value;
        return block.state(changed);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        return (T) values[index(property)];
    }

    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    public boolean method_27852(class_2248 b) {
        return block == b;
    }

    public class_3610 method_26227() {
        if (block == class_2246.field_10382) {
            return method_11654(class_2404.field_11278) == 0 ? class_3610.STILL_WATER : class_3610.FLOWING_WATER;
        }
        if (block == class_2246.field_10422 || block == class_2246.field_10376) {
            return class_3610.STILL_WATER;
        }
        // Every other block gives no fluid here, unlike Minecraft, where waterlogged blocks give
        // water.
        return class_3610.EMPTY;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Block{").append(block.name()).append('}');
        class_2769<?>[] properties = block.properties();
        for (int i = 0; i < properties.length; i++) {
            sb.append(i == 0 ? '[' : ',').append(properties[i].method_11899()).append('=').append(values[i]);
        }
        return properties.length == 0 ? sb.toString() : sb.append(']').toString();
    }

    private int index(class_2769<?> property) {
        int i = block.indexOf(property);
        if (i < 0) {
            throw new IllegalArgumentException("Property " + property.method_11899() + " does not exist in " + block);
        }
        return i;
    }
}
