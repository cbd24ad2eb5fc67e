// Stand-in for Minecraft's integrated game: one server with the Overworld, one client, ticked together.
package host.game;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.google.gson.JsonParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import host.boot.Loader;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2791;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_5636;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public final class Game {
    private static final Logger LOG = LoggerFactory.getLogger("host");

    public final MinecraftServer server;
    public final class_3218 world;
    public final class_3222 player;
    public final class_310 client;
    public final class_4184 camera = new class_4184();
    public final Frame frame = new Frame();
    private final Queue<String> commands = new ConcurrentLinkedQueue<>();
    public int ticks;
    public int chunksGenerated;
    private boolean stopped;

    /** Starts the mod (once per JVM) and a game on the world of that seed under {@code gameDir/saves/world}. */
    public static Game start(long seed, Path gameDir) {
        Loader.start(gameDir);
        for (String mod : Loader.modIds()) {
            try (InputStream in = Game.class.getClassLoader().getResourceAsStream("assets/" + mod + "/lang/en_us.json")) {
                if (in == null) continue;
                JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(e -> class_2561.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new Game(seed, gameDir);
    }

    /** Plays {@code ticks} ticks, or until the client schedules a stop, with the player at (x, z). */
    public static void run(long seed, int ticks, Path gameDir, double x, double z) {
        Game game = start(seed, gameDir);
        game.moveTo(x, game.surface(x, z), z);
        while (!game.stopped && game.ticks < ticks) game.tick();
        game.stop();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Game(long seed, Path gameDir) {
        Path save = gameDir.resolve("saves").resolve("world");
        try {
            Files.createDirectories(save);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server = new MinecraftServer(save, seed);
        world = server.overworld;
        player = new class_3222(world);
        client = new class_310(gameDir.toFile());
        client.field_1687 = new class_638(world.chunks, seed, client.particles);
        client.particles.world = client.field_1687;
        ParticleFactoryRegistry.getInstance().factories.forEach((type, factory) ->
                client.particles.register((net.minecraft.class_2396) type, ((ParticleFactoryRegistry.PendingParticleFactory) factory)::create));
        client.field_1724 = new class_746(client.field_1687, new class_634(commands::add));
        moveTo(0.5, surface(0.5, 0.5), 0.5);
        world.method_8649(player);
        Connection.open(true);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        LOG.info("world of seed {} started in {}", seed, save);
    }

    /** One above the ground or the sea at a column. */
    public double surface(double x, double z) {
        return world.method_14178().method_12129().method_16397(class_3532.method_15357(x), class_3532.method_15357(z),
                class_2902.class_2903.field_13197, world, world.method_14178().method_41248());
    }

    /** Moves the player on both sides. */
    public void moveTo(double x, double y, double z) {
        player.method_5814(x, y, z);
        client.field_1724.method_5814(x, y, z);
    }

    public boolean stopped() {
        return stopped;
    }

    /**
     * Server and client advance together in one call on the calling thread, server half first,
     * whereas the game's integrated server ticks on a thread of its own.
     */
    public void tick() {
        if (stopped) return;
        ticks++;
        server.runTasks();
        for (String c; (c = commands.poll()) != null; ) command(c);
        Connection.deliverToServer(player);
        class_746 self = client.field_1724;
        player.method_5814(self.method_23317(), self.method_23318(), self.method_23321());
        loadChunks();
        // Every entity that has not been removed is ticked wherever it stands, while the game
        // ticks only those in chunks that are ticking.
        for (class_1297 e : new ArrayList<>(world.entities)) {
            if (!e.method_31481()) e.method_5773();
        }
        world.time++;
        world.timeOfDay++;
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);

        Connection.deliverToClient(client);
        class_638 cw = client.field_1687;
        cw.time = world.time;
        cw.timeOfDay = world.timeOfDay;
        cw.raining = world.raining;
        client.particles.method_3057();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        render();
        if (client.stopScheduled()) stop();
    }

    /** Loads the chunks in view of the players and the forced ones; the rest are unloaded. */
    private void loadChunks() {
        int r = server.method_3760().method_14568();
        Set<Long> wanted = new HashSet<>(world.method_17984());
        for (class_3222 p : world.method_18456()) {
            class_1923 c = p.method_31476();
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) wanted.add(class_1923.method_8331(c.field_9181 + dx, c.field_9180 + dz));
            }
        }
        for (long key : wanted) {
            if (world.chunk((int) key, (int) (key >> 32)) == null) chunksGenerated++;
            world.method_14178().load((int) key, (int) (key >> 32));
        }
        for (class_2791 c : world.chunks.values()) {
            if (c.loaded && !wanted.contains(class_1923.method_8331(c.method_12004().field_9181, c.method_12004().field_9180))) {
                // Chunks out of view are only flagged as not loaded and stay in the map; they are
                // not saved or dropped as the game would do.
                c.loaded = false;
            }
        }
    }

    /** One frame: a camera at the player's eyes, then the world render event. */
    private void render() {
        class_746 self = client.field_1724;
        class_243 eyes = new class_243(self.method_23317(), self.method_23318() + 1.62, self.method_23321());
        boolean underwater = client.field_1687.method_8316(new class_2338(class_3532.method_15357(eyes.field_1352),
                class_3532.method_15357(eyes.field_1351), class_3532.method_15357(eyes.field_1350))).method_15767(class_3486.field_15517);
        camera.update(eyes, self.yaw, underwater ? class_5636.field_27886 : class_5636.field_27888);
        class_4587 matrices = new class_4587();
        WorldRenderEvents.END.invoker().onEnd(new WorldRenderContext(matrices, camera, frame, client.field_1687));
        if (matrices.depth() != 1) throw new IllegalStateException("matrix stack left unbalanced");
    }

    /** The commands the probe sends, acted on plainly; the others are acknowledged. */
    private void command(String line) {
        // Only absolute numbers parse: a relative ~ in tp, or a word such as day in time, throws
        // here, and "time add" sets the time instead of adding to it. Any other command is only
        // logged.
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "tp" -> {
                moveTo(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                if (w.length > 6) {
                    client.field_1724.yaw = Float.parseFloat(w[5]);
                    client.field_1724.pitch = Float.parseFloat(w[6]);
                }
            }
            case "time" -> world.timeOfDay = Long.parseLong(w[2]);
            case "weather" -> world.raining = !"clear".equals(w[1]);
            default -> { }
        }
        LOG.info("command /{}", line);
    }

    public void stop() {
        if (stopped) return;
        // SERVER_STOPPED is never fired here, unlike a real shutdown, which fires it after the
        // stopping and unload events.
        stopped = true;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.field_1724.field_3944, client);
        Connection.open(false);
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        ServerWorldEvents.UNLOAD.invoker().onWorldUnload(server, world);
        LOG.info("stopped after {} ticks: {} chunks generated, particles {}, quads {}", ticks, chunksGenerated,
                client.particles.created, frame.quads);
    }
}
