// Stand-in for Minecraft's RegistryKey (class_5321); plain behaviour for the mod's calls.
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 value;

    public class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    public class_2960 method_29177() {
        return value;
    }

    /**
     * Compares fields, where Minecraft interns keys and compares them by identity.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> other && registry.equals(other.registry) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + value.hashCode();
    }

    @Override
    public String toString() {
        return "RegistryKey[" + registry + " / " + value + "]";
    }
}
