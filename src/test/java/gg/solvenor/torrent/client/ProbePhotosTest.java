/*
 * Plays a four-line probe file and checks the game quits on its own at tick 500 after two photos.
 * The player must end at the last pose, and each logged screenshot name must exist in the
 * screenshots folder.
 */
package gg.solvenor.torrent.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.torrent.TestWorld;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.game.Game;

class ProbePhotosTest {

    @Test
    void eachValidPoseGivesAScreenshotThenTheGameQuits(@TempDir Path dir) throws Exception {
        // Of the four lines, only the five-number lines are valid poses: "0 90 0" is too short and
        // "20 90 x 0 30" has a non-number, so exactly two photos are expected.
        TestWorld.ProbeRun run = TestWorld.playProbe(dir, "0 90 0\n10 90 10 0 30\n20 90 x 0 30\n-30 95 30 90 20\n", 800);
        Game game = run.game();

        // The cap of 800 ticks is above 500, so stopping at 500 shows the probe quit rather than
        // the loop running out.
        assertTrue(game.stopped() && game.ticks == 500, "quit by itself after two poses, at tick " + game.ticks);
        assertEquals(-30.0, game.player.method_23317(), "teleported to the last pose");
        // Captures the photo index digit and the saved file name from each log line, in order.
        Matcher photos = Pattern.compile("\\[sonde\\] photo (\\d) : Saved screenshot as (\\S+\\.png)").matcher(run.log());
        for (int n = 0; n < 2; n++) {
            assertTrue(photos.find(), "photo " + n);
            assertEquals(String.valueOf(n), photos.group(1));
            assertTrue(Files.exists(dir.resolve("screenshots").resolve(photos.group(2))), photos.group(2));
        }
        assertTrue(!photos.find(), "only two photos");
    }
}
