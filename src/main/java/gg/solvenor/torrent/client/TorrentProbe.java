/*
 * Drives the client through a scripted flight benchmark or photo session read from probe.txt in
 * the game directory. init parses the file once and sets active; TorrentClient then calls tick
 * every client tick and frame every rendered frame. tick counts ticks and dispatches on that
 * count. Photo mode runs when any pose lines were read; otherwise the flight measurement runs,
 * with per-second counters fed by frame. Both modes finish by calling method_1592.
 */
package gg.solvenor.torrent.client;

import gg.solvenor.torrent.Torrent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_4063;
import net.minecraft.class_5365;

/**
 * <h3>Sonde</h3>
 * <p>Deux modes, selon {@code probe.txt}. La 1ère ligne donne
 * {@code x y z [durée [vitesse [yaw pitch]]]}.</p>
 * <ul>
 *   <li><b>Voyage</b> (aucune ligne de pose) : vol à vitesse constante le
 *       long de l'axe X ; on relève chaque seconde les images/s et la pire
 *       image.</li>
 *   <li><b>Photos</b> : chaque ligne suivante est une pose
 *       {@code x y z yaw pitch} (32 au plus) ; on s'y téléporte et on prend
 *       une capture, dont le résultat est écrit dans le journal.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class TorrentProbe {

    /**
     * Set only after probe.txt parsed without an exception. tick does nothing while it is false,
     * and TorrentClient registers tick and frame only when it is true.
     */
    public static boolean active;

    // Voyage
    private static double px, py, pz;
    /**
     * Number of one-second reports before the flight run ends. The defaults on these fields apply
     * when the first line has fewer tokens.
     */
    private static int duration = 30;
    private static double speed;
    private static double yaw, pitch = 20.0;

    // Photos
    private static final List<double[]> SHOTS = new ArrayList<>();
    /**
     * -1 means no pose has been teleported to yet.
     */
    private static int shotIndex = -1;
    /**
     * With a warmup of 200 and an interval of 150, pose i is sent at tick 200 + 150 i and captured
     * at tick 346 + 150 i. Three poses end at tick 650.
     */
    private static final int SHOT_INTERVAL = 150;
    private static final int SHOT_WARMUP = 200;

    /**
     * Counts ticks since field_1724 and field_1687 were both non-null. All timing in both modes
     * keys off this count.
     */
    private static int ticks;
    private static boolean started;
    private static int measured;
    /**
     * Stays 0 until the first frame, so that first call records a time without counting a gap.
     */
    private static long lastFrame;
    private static long worstFrameNanos;
    private static int frames;

    private TorrentProbe() { }

    public static void init() {
        Path file = FabricLoader.getInstance().getGameDir().resolve("probe.txt");
        if (!Files.exists(file)) return;
        try {
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            if (lines.isEmpty()) return;
            // The line is trimmed and split on runs of whitespace, so extra spaces between numbers
            // are accepted.
            String[] head = lines.get(0).trim().split("\\s+");
            // A first line with fewer than three tokens, or with a non-number, throws into the
            // catch below and leaves active false.
            px = Double.parseDouble(head[0]);
            py = Double.parseDouble(head[1]);
            pz = Double.parseDouble(head[2]);
            if (head.length > 3) duration = Integer.parseInt(head[3]);
            if (head.length > 4) speed = Double.parseDouble(head[4]);
            // Yaw and pitch are read only when at least seven tokens are present; with five or six
            // they keep 0 and 20.
            if (head.length > 6) {
                yaw = Double.parseDouble(head[5]);
                pitch = Double.parseDouble(head[6]);
            }
            for (String line : lines.subList(1, lines.size())) {
                String[] w = line.trim().split("\\s+");
                // Lines with fewer than five tokens are skipped, lines past the 32nd stored pose
                // are ignored, and tokens after the fifth are not read.
                if (w.length < 5 || SHOTS.size() >= 32) continue;
                try {
                    SHOTS.add(new double[] {
                            Double.parseDouble(w[0]), Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                            Double.parseDouble(w[3]), Double.parseDouble(w[4]) });
                } catch (NumberFormatException ignored) { }
            }
            active = true;
            Torrent.LOGGER.info("[sonde] active : cible {} {} {} — {} pose(s)",
                    px, py, pz, SHOTS.size());
        } catch (Exception e) {
            Torrent.LOGGER.warn("[sonde] probe.txt illisible", e);
        }
    }

    public static void tick(class_310 client) {
        if (!active || client.field_1724 == null || client.field_1687 == null) return;
        ticks++;
        // At tick 20 only method_36813(1600, 900) runs, and the rest of that tick is skipped.
        if (ticks == 20) { client.method_22683().method_36813(1600, 900); return; }
        if (!SHOTS.isEmpty()) { photo(client); return; }
        measure(client);
    }

    // ------------------------------------------------------------------ photos

    private static void photo(class_310 client) {
        // One-time setup at tick 30; in this mode, every other tick before SHOT_WARMUP does
        // nothing.
        if (ticks == 30) {
            send(client, "gamemode spectator");
            send(client, "time set 1200");
            send(client, "weather clear");
            send(client, "gamerule doDaylightCycle false");
            send(client, "gamerule doWeatherCycle false");
            // Pas de retour des commandes dans le chat
            send(client, "gamerule sendCommandFeedback false");
            // Interface masquée
            client.field_1690.field_1842 = true;
            client.field_1690.method_42503().method_41748(16);
            client.field_1690.method_42534().method_41748(class_5365.field_25428);
            client.field_1690.method_42448().method_41748(false);
            client.field_1690.method_42528().method_41748(class_4063.field_18162);
            return;
        }
        if (ticks < SHOT_WARMUP) return;

        // Example: at tick 496, ticks - 200 = 296, which gives index 1 and offset 146, the capture
        // of the second pose.
        int offset = (ticks - SHOT_WARMUP) % SHOT_INTERVAL;
        int index = (ticks - SHOT_WARMUP) / SHOT_INTERVAL;

        // Reached at tick 200 + 150 × pose count, after the last capture.
        if (index >= SHOTS.size()) {
            Torrent.LOGGER.info("[sonde] fin");
            client.method_1592();
            return;
        }

        // shotIndex guarantees each pose's tp command is sent once.
        if (offset == 0 && index != shotIndex) {
            shotIndex = index;
            double[] v = SHOTS.get(index);
            send(client, String.format(Locale.ROOT, "tp @s %.1f %.1f %.1f %.1f %.1f",
                    v[0], v[1], v[2], v[3], v[4]));
        }

        // Capture quatre ticks avant la pose suivante
        if (offset == SHOT_INTERVAL - 4) {
            // The index is copied into n so the log line names the pose that was captured,
            // whatever shotIndex holds when the callback runs.
            final int n = shotIndex;
            class_318.method_1659(client.field_1697, client.method_1522(),
                    text -> Torrent.LOGGER.info("[sonde] photo {} : {}", n, text.getString()));
        }
    }

    // ------------------------------------------------------------------ voyage

    public static void frame() {
        long now = System.nanoTime();
        // frames counts gaps between consecutive calls, and worstFrameNanos keeps the longest gap
        // in nanoseconds since the last reset.
        if (lastFrame != 0) {
            long gap = now - lastFrame;
            if (gap > worstFrameNanos) worstFrameNanos = gap;
            frames++;
        }
        lastFrame = now;
    }

    private static void measure(class_310 client) {
        // From tick 46 on, field_7478 and field_7479 are set every tick. Once started with a
        // positive speed, X advances by speed each tick at height py; speed 0.5 gives 10 blocks
        // over 20 ticks. Otherwise field_1724 is put back to py when it drifts more than 0.5 away.
        if (ticks > 45) {
            client.field_1724.method_31549().field_7478 = true;
            client.field_1724.method_31549().field_7479 = true;
            if (speed > 0 && started) {
                client.field_1724.method_5814(client.field_1724.method_23317() + speed, py, client.field_1724.method_23321());
            } else if (Math.abs(client.field_1724.method_23318() - py) > 0.5) {
                client.field_1724.method_5814(client.field_1724.method_23317(), py, client.field_1724.method_23321());
            }
        }

        if (ticks == 40) {
            send(client, "gamemode spectator");
            send(client, "time set 6000");
            send(client, "weather clear");
            send(client, "gamerule doDaylightCycle false");
            client.field_1690.method_42433().method_41748(false);
            client.field_1690.method_42524().method_41748(260);
            client.field_1690.method_42503().method_41748(12);
            client.field_1690.method_42534().method_41748(class_5365.field_25428);
            client.field_1690.field_1842 = true;
            // The values are appended as Java's default double text, such as 64.0, not through
            // String.format.
            send(client, "tp @s " + px + " " + py + " " + pz + " " + yaw + " " + pitch);
            return;
        }

        // Counters are zeroed here, and this tick returns before the report check, so the first
        // report covers only frames after tick 140.
        if (ticks == 140) {
            started = true;
            worstFrameNanos = 0;
            frames = 0;
            Torrent.LOGGER.info("[sonde] depart | vitesse {}", speed);
            return;
        }

        // Reports come every 20 ticks from tick 160. With the default duration of 30, the report
        // at tick 740 raises measured to 30 and ends the run.
        if (started && ticks % 20 == 0) {
            Torrent.LOGGER.info(String.format(Locale.ROOT,
                    "[sonde] %2ds | %3d images/s | pire image %5.1f ms",
                    measured, frames, worstFrameNanos / 1_000_000.0));
            worstFrameNanos = 0;
            frames = 0;
            if (++measured >= duration) {
                Torrent.LOGGER.info("[sonde] fin");
                client.method_1592();
            }
        }
    }

    private static void send(class_310 client, String command) {
        // The command text is passed without a leading slash and is dropped if field_1724 has
        // become null.
        if (client.field_1724 != null) client.field_1724.field_3944.method_45730(command);
    }
}
