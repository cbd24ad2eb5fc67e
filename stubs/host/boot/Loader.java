// Stand-in for Fabric Loader: boots Mixin once per JVM, then runs the mods' entrypoints once.
package host.boot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;

public final class Loader {
    private static GameClassLoader classLoader;
    private static boolean started;

    private Loader() {
    }

    public static synchronized GameClassLoader classLoader() {
        if (classLoader == null) {
            MixinBootstrap.init();
            for (JsonObject mod : mods()) {
                for (JsonElement config : array(mod, "mixins")) {
                    // The environment of an object entry is ignored, so client-only configs are
                    // added as well, unlike Fabric Loader, which picks configs by side.
                    Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                }
            }
            MixinService service = (MixinService) org.spongepowered.asm.service.MixinService.getService();
            service.gotoPhase(Phase.INIT);
            service.gotoPhase(Phase.DEFAULT);
            classLoader = new GameClassLoader(Loader.class.getClassLoader(), service.createTransformer());
        }
        return classLoader;
    }

    public static synchronized void start(Path gameDir) {
        if (started) {
            return;
        }
        started = true;
        FabricLoader.getInstance().setGameDir(gameDir);
        for (JsonObject mod : mods()) {
            for (JsonElement entry : entrypoints(mod, "main")) {
                ((ModInitializer) create(entry)).onInitialize();
            }
        }
        for (JsonObject mod : mods()) {
            for (JsonElement entry : entrypoints(mod, "client")) {
                ((ClientModInitializer) create(entry)).onInitializeClient();
            }
        }
    }

    /** The ids of the mods found, whose assets the game reads. */
    public static List<String> modIds() {
        List<String> ids = new ArrayList<>();
        for (JsonObject mod : mods()) {
            ids.add(mod.get("id").getAsString());
        }
        return ids;
    }

    private static List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(Loader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    private static JsonArray array(JsonObject object, String key) {
        return object != null && object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonArray entrypoints(JsonObject mod, String kind) {
        return array(mod.getAsJsonObject("entrypoints"), kind);
    }

    private static Object create(JsonElement entry) {
        // Only a plain class name is handled: the adapter is ignored and the no-argument
        // constructor is called, whereas Fabric Loader also accepts Class::field and Class::method
        // references.
        String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
        try {
            return classLoader().loadClass(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + name, e);
        }
    }
}
