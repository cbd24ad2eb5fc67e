// Stand-in for Minecraft's ParticleManager (class_702): makes particles through the registered factories and ticks them.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class class_702 {
    private final Map<class_2396<?>, class_707<?>> factories = new HashMap<>();
    public final List<class_703> live = new ArrayList<>();
    /** Particles asked for, by particle id. */
    public final Map<class_2960, Integer> created = new HashMap<>();
    public class_638 world;

    public <T extends class_2394> void register(class_2396<T> type, Function<class_4002, class_707<T>> factory) {
        // Sprites are read from the particle json at registration, where Minecraft fills them on
        // resource reload.
        factories.put(type, factory.apply(new Sprites(class_7923.field_41180.method_10221(type))));
    }

    @SuppressWarnings("unchecked")
    public class_703 method_3056(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
        created.merge(class_7923.field_41180.method_10221(effect.method_10295()), 1, Integer::sum);
        class_707<class_2394> factory = (class_707<class_2394>) factories.get(effect.method_10295());
        class_703 p = factory == null ? null : factory.method_3090(effect, world, x, y, z, vx, vy, vz);
        if (p != null) live.add(p);
        return p;
    }

    public void method_3057() {
        // No cap on live particles, unlike Minecraft's limit per texture sheet.
        for (class_703 p : live) p.method_3070();
        live.removeIf(p -> p.field_3843);
    }

    /** The sprites a particle's json names; each must exist under textures/particle. */
    private record Sprites(List<class_2960> sprites) implements class_4002 {
        Sprites(class_2960 type) {
            this(read(type));
        }

        private static List<class_2960> read(class_2960 type) {
            String path = "assets/" + type.method_12836() + "/particles/" + type.method_12832() + ".json";
            List<class_2960> out = new ArrayList<>();
            try (InputStream in = class_702.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) throw new IllegalStateException("missing " + path);
                var json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (var t : json.getAsJsonObject().getAsJsonArray("textures")) {
                    class_2960 id = class_2960.method_60654(t.getAsString());
                    String tex = "assets/" + id.method_12836() + "/textures/particle/" + id.method_12832() + ".png";
                    if (class_702.class.getClassLoader().getResource(tex) == null) throw new IllegalStateException("missing " + tex);
                    out.add(id);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out;
        }

        @Override
        public class_2960 method_18138(class_5819 random) {
            return sprites.get(random.method_43048(sprites.size()));
        }
    }
}
