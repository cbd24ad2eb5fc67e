// Stand-in for Minecraft's Text (class_2561); plain behaviour for the mod's calls.
package net.minecraft;

import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_2561 {
    public static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();

    private final String literal;
    private final String key;
    private final Object[] args;
    private final class_124 formatting;

    private class_2561(String literal, String key, Object[] args, class_124 formatting) {
        this.literal = literal;
        this.key = key;
        this.args = args;
        this.formatting = formatting;
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(null, key, args.clone(), null);
    }

    public static class_2561 method_43470(String s) {
        return new class_2561(s, null, null, null);
    }

    /**
     * Returns a new text and leaves this one as it was, unlike Minecraft, where formatting changes
     * this mutable text and returns it.
     */
    public class_2561 method_27692(class_124 f) {
        return new class_2561(literal, key, args, f);
    }

    public class_124 formatting() {
        return formatting;
    }

    public String getString() {
        if (literal != null) {
            return literal;
        }
        String pattern = LANGUAGE.get(key);
        if (pattern == null) {
            return key;
        }
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof class_2561 text ? text.getString() : args[i];
        }
        try {
            return String.format(Locale.ROOT, pattern, resolved);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }
}
