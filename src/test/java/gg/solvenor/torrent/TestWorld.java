package gg.solvenor.torrent;

import gg.solvenor.torrent.hydro.RiverNetwork;
import gg.solvenor.torrent.hydro.RiverSample;
import gg.solvenor.torrent.hydro.RiverStyle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import host.game.Game;
import net.minecraft.class_1297;
import net.minecraft.class_7138;

/** Shared test helpers: finding river columns, spawning entities, playing a probe. */
public final class TestWorld {
    public static final long SEED = 1;

    private TestWorld() {}

    /**
     * A channel column the carver leaves as plain water over a bed under open air: no fall, step sheet,
     * bar, boulder, lily or vault, on land above the sea.
     */
    public static boolean openChannel(RiverNetwork net, class_7138 noise, int x, int z) {
        RiverSample s = net.sample(x + 0.5, z + 0.5);
        if (s == null || s.centrality() < 0.75 || s.still() || s.plunge() > 0 || s.basin() > 20) return false;
        if (s.drop() > 0 && s.pastStep() >= 0 && s.pastStep() <= 2.2) return false;
        if (s.style() != RiverStyle.CALM && s.style() != RiverStyle.MEANDERING && s.style() != RiverStyle.GORGE) return false;
        int wy = (int) Math.floor(s.waterLevel());
        int h = noise.height(x, z);
        return h > 65 && h >= wy && h <= wy + 13;
    }

    /** The first open channel column found scanning outward from the origin. */
    public static int[] findChannel(Game game, RiverNetwork net) {
        class_7138 noise = game.world.method_14178().method_41248();
        for (int r = 0; r < 600; r += 3) {
            for (int x = -r; x <= r; x += 3) {
                for (int z = -r; z <= r; z += 3) {
                    if ((Math.abs(x) == r || Math.abs(z) == r) && openChannel(net, noise, x, z)) return new int[] {x, z};
                }
            }
        }
        throw new AssertionError("no river near the origin");
    }

    public static class_1297 spawn(Game game, double x, double y, double z) {
        class_1297 e = new class_1297(game.world);
        e.method_5814(x, y, z);
        game.world.method_8649(e);
        return e;
    }

    public record ProbeRun(Game game, String log) {
    }

    /** Writes probe.txt, starts the game and plays until it quits (at most maxTicks), copying the log meanwhile. */
    public static ProbeRun playProbe(Path dir, String probe, int maxTicks) throws IOException {
        Files.writeString(dir.resolve("probe.txt"), probe);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                err.write(b);
                copy.write(b);
            }
        }, true));
        Game game = Game.start(SEED, dir);
        while (!game.stopped() && game.ticks < maxTicks) game.tick();
        return new ProbeRun(game, copy.toString());
    }
}
