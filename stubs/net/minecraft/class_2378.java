// Stand-in for Minecraft's Registry (class_2378); plain behaviour for the mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();

    /**
     * There is no freezing here, so entries can be added at any time, unlike Minecraft's frozen
     * registries.
     */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        synchronized (registry) {
            if (registry.byId.containsKey(id)) {
                throw new IllegalStateException("Id already registered: " + id);
            }
            registry.byId.put(id, entry);
            registry.idOf.put(entry, id);
        }
        return entry;
    }

    public synchronized class_2960 method_10221(T entry) {
        return idOf.get(entry);
    }

    public synchronized T method_10223(class_2960 id) {
        return byId.get(id);
    }
}
