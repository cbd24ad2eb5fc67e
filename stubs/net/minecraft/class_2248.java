// Stand-in for Minecraft's Block (class_2248); plain behaviour for the mod's calls.
package net.minecraft;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_2248 {
    private final String name;
    private final boolean solid;
    private final class_2769<?>[] properties;
    private final Comparable<?>[] defaults;
    /**
     * States are built on first request and cached by their value list, so each combination has
     * one instance; Minecraft instead builds every state of a block when the block is made.
     */
    private final Map<List<Comparable<?>>, class_2680> states = new ConcurrentHashMap<>();
    private volatile class_2680 defaultState;

    public class_2248(String name, boolean solid, class_2769<?>... properties) {
        this.name = name;
        this.solid = solid;
        this.properties = properties.clone();
        this.defaults = new Comparable<?>[properties.length];
        for (int i = 0; i < properties.length; i++) {
            defaults[i] = properties[i].method_11898().iterator().next();
        }
    }

    protected <T extends Comparable<T>> void setDefault(class_2769<T> property, T value) {
        int i = indexOf(property);
        if (i < 0 || !property.method_11898().contains(value)) {
            throw new IllegalArgumentException("Bad default " + value + " for " + property.method_11899() + " on " + name);
        }
        defaults[i] = value;
        defaultState = null;
    }

    public class_2680 method_9564() {
        class_2680 state = defaultState;
        if (state == null) {
            state = state(defaults.clone());
            defaultState = state;
        }
        return state;
    }

    public boolean solid() {
        return solid;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    class_2769<?>[] properties() {
        return properties;
    }

    int indexOf(class_2769<?> property) {
        for (int i = 0; i < properties.length; i++) {
            if (properties[i] == property) {
                return i;
            }
        }
        return -1;
    }

    class_2680 state(Comparable<?>[] values) {
        return states.computeIfAbsent(Arrays.asList(values), key -> new class_2680(this, values));
    }
}
