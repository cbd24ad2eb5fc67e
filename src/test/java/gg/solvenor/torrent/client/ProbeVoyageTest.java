/*
 * Plays the one-line probe "5 100 5 2 0.5" and checks the run: the game quits by itself at tick
 * 180, the window is resized to 1600, the player flies along X, and exactly two once-a-second
 * reports, numbered 0 and 1, appear in the log.
 */
package gg.solvenor.torrent.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.torrent.TestWorld;

import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.game.Game;

class ProbeVoyageTest {

    @Test
    void aVoyageReportsOnceASecondForItsDurationThenQuits(@TempDir Path dir) throws Exception {
        TestWorld.ProbeRun run = TestWorld.playProbe(dir, "5 100 5 2 0.5\n", 400);
        Game game = run.game();

        assertTrue(game.stopped() && game.ticks == 180, "quit by itself at tick " + game.ticks);
        assertEquals(1600, game.client.method_1522().field_1482, "window resized");
        // 5 + 0.5 × 40 = 25: the start x plus 0.5 blocks per tick over 40 ticks, which is two
        // seconds at 20 ticks a second.
        assertEquals(5 + 0.5 * 40, game.client.field_1724.method_23317(), 1e-9, "flew along X from the start");
        // Matches the report format and captures the elapsed-second counter; frame rate and worst
        // frame time only need to be numbers.
        var reports = Pattern.compile("\\[sonde\\] +(\\d+)s \\| +\\d+ images/s \\| pire image +[\\d.]+ ms").matcher(run.log());
        assertTrue(reports.find() && reports.group(1).equals("0"), "first report");
        assertTrue(reports.find() && reports.group(1).equals("1"), "second report");
        assertTrue(!reports.find(), "two reports");
    }
}
