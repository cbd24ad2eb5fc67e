/*
 * Checks world generation on seed 1 in three parts. First, columns of an open channel are carved
 * as water over a bed with air above, and the network spacing saved with the world wins over a
 * changed config. Second, a fall is carved as a column of water blocks from the pool up to the lip
 * and drawn as a curtain. Third, with generation switched off, terrain near where a channel would
 * be is left as the noise made it and no network file is written. Changes to the shared config are
 * set back at the end of each test.
 */
package gg.solvenor.torrent.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.torrent.TestWorld;
import gg.solvenor.torrent.TorrentConfig;
import gg.solvenor.torrent.client.render.FoamMesh;
import gg.solvenor.torrent.hydro.RiverNetwork;
import gg.solvenor.torrent.hydro.RiverSample;
import gg.solvenor.torrent.hydro.RiverStyle;
import gg.solvenor.torrent.hydro.WorldHydro;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.game.Game;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2404;
import net.minecraft.class_2680;
import net.minecraft.class_3486;
import net.minecraft.class_5218;
import net.minecraft.class_7138;

class RiverGenerationTest {

    @Test
    void generatedChunksCarryTheRiverAndKeepTheStoredSpacing(@TempDir Path dir) throws Exception {
        Game game = Game.start(TestWorld.SEED, dir);
        RiverNetwork net = WorldHydro.of(game.world);
        class_7138 noise = game.world.method_14178().method_41248();
        int[] c = TestWorld.findChannel(game, net);
        // High above the channel so the chunks around it generate; one tick makes them available.
        game.moveTo(c[0] + 0.5, 200, c[1] + 0.5);
        game.tick();

        int checked = 0;
        // Scans the 81 × 81 square around the channel, checking only columns openChannel accepts.
        for (int x = c[0] - 40; x <= c[0] + 40; x++) {
            for (int z = c[1] - 40; z <= c[1] + 40; z++) {
                if (!TestWorld.openChannel(net, noise, x, z)) continue;
                int wy = (int) Math.floor(net.sample(x + 0.5, z + 0.5).waterLevel());
                String at = x + " " + wy + " " + z;
                assertTrue(state(game, x, wy, z).method_26227().method_15767(class_3486.field_15517), "water at " + at);
                assertTrue(state(game, x, wy + 1, z).method_26215(), "air over " + at);
                int y = wy;
                while (state(game, x, y, z).method_26227().method_15767(class_3486.field_15517)) y--;
                assertFalse(state(game, x, y, z).method_26215(), "bed under " + at);
                checked++;
            }
        }
        // At least 20 checked columns, so the test cannot pass on an empty scan.
        assertTrue(checked >= 20, "channel columns checked: " + checked);

        // The world folder stores the spacing the network was built with, as plain text.
        Path file = game.server.method_27050(class_5218.field_24188).resolve("torrent-network.txt");
        assertEquals("100", Files.readString(file).trim());
        game.stop();
        // Restarting the same world folder with the config set to 64 must still give 100, read
        // from that file.
        TorrentConfig.get().nodeSpacing = 64;
        Game again = Game.start(TestWorld.SEED, dir);
        assertEquals(100, WorldHydro.of(again.world).cellSize());
        again.stop();
        TorrentConfig.get().nodeSpacing = 100;
    }

    @Test
    void aFallIsCarvedAsAFallingSheetAndDrawnAsACurtain(@TempDir Path dir) throws Exception {
        Game game = Game.start(TestWorld.SEED, dir);
        RiverNetwork net = WorldHydro.of(game.world);
        class_7138 noise = game.world.method_14178().method_41248();
        int[] f = findFall(net, noise);
        RiverSample s = net.sample(f[0] + 0.5, f[1] + 0.5);
        int wy = (int) Math.floor(s.waterLevel());
        // lip is the top of the sheet: for example a pool at 70 with a drop of 3.4 gives
        // round(73.4) = 73.
        int lip = (int) Math.round(wy + s.drop());
        game.moveTo(f[0] + 0.5, lip + 4, f[1] + 0.5); // over the sheet: a camera in water draws no effects
        long deadline = System.currentTimeMillis() + 20_000;
        // Waits up to 20 s of wall-clock time, and at least 100 ticks, for the client to record a
        // curtain.
        while (System.currentTimeMillis() < deadline && (FoamMesh.curtainCount() == 0 || game.ticks < 100)) {
            game.tick();
            Thread.sleep(2);
        }

        String at = f[0] + " " + f[1] + ", pool " + wy + ", lip " + lip;
        assertTrue(state(game, f[0], wy, f[1]).method_26227().method_15767(class_3486.field_15517), "pool at " + at);
        // Each block from just above the pool up to the lip must be water, with the value of
        // class_2404.field_11278 equal to 8 below the lip and 1 at the lip.
        for (int y = wy + 1; y <= lip; y++) {
            class_2680 st = state(game, f[0], y, f[1]);
            assertTrue(st.method_27852(class_2246.field_10382), "water at " + y + " of " + at);
            assertEquals(y == lip ? 1 : 8, (int) st.method_11654(class_2404.field_11278), "level at " + y + " of " + at);
        }
        assertTrue(FoamMesh.curtainCount() > 0, "curtains recorded");
        assertTrue(game.frame.quads.getOrDefault("torrent:textures/misc/fall.png", 0) > 0, "curtain drawn");
        game.stop();
    }

    /** A fall column just past a step, near the axis, fed by the upper pool, under open air and free of plants. */
    private static int[] findFall(RiverNetwork net, class_7138 noise) {
        for (int x = 0; x <= 200; x++) {
            for (int z = -100; z <= 100; z++) {
                RiverSample s = net.sample(x + 0.5, z + 0.5);
                // Keeps columns with a drop of at least 2, within 2.2 past a step, near the
                // channel axis, and not in TORRENT or MARSH style.
                if (s == null || s.drop() < 2 || s.pastStep() < 0 || s.pastStep() > 2.2 || s.centrality() < 0.75
                        || s.style() == RiverStyle.TORRENT || s.style() == RiverStyle.MARSH) continue;
                int h = noise.height(x, z);
                // Ground must lie between the water level and 14 above it.
                if (h < s.waterLevel() || h > s.waterLevel() + 14) continue;
                // The upper pool's level is floor(water level + drop), for example floor(70.2 +
                // 3.0) = 73; one of the four neighbours must be channel water at that level, so
                // the fall has a pool above it.
                int upper = (int) Math.floor(s.waterLevel() + s.drop());
                for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    RiverSample n = net.sample(x + d[0] + 0.5, z + d[1] + 0.5);
                    if (n != null && n.inChannel() && (int) Math.floor(n.waterLevel()) == upper) return new int[] {x, z};
                }
            }
        }
        throw new AssertionError("no fall near the origin");
    }

    @Test
    void nothingIsCarvedWithRiversOff(@TempDir Path dir) {
        TorrentConfig.get().generateRivers = false;
        try {
            Game game = Game.start(TestWorld.SEED, dir);
            class_7138 noise = game.world.method_14178().method_41248();
            // Built directly from the noise with sea level 63, spacing 100 and ground one above
            // the noise height, only to find where a channel would lie.
            RiverNetwork net = new RiverNetwork(TestWorld.SEED, 63, 100, (x, z) -> noise.height(x, z) + 1);
            int[] c = TestWorld.findChannel(game, net);
            game.moveTo(c[0] + 0.5, 200, c[1] + 0.5);
            game.tick();
            for (int x = c[0] - 40; x <= c[0] + 40; x++) {
                for (int z = c[1] - 40; z <= c[1] + 40; z++) {
                    int h = noise.height(x, z);
                    assertFalse(state(game, x, h, z).method_26215(), "ground at " + x + " " + z);
                    class_2680 above = state(game, x, h + 1, z);
                    // Below sea level 63 the block above ground is water, elsewhere air, which is
                    // the terrain untouched by any carving.
                    assertTrue(h < 63 ? above.method_27852(class_2246.field_10382) : above.method_26215(), "untouched " + x + " " + z);
                }
            }
            // With generation off, no spacing file is written into the world folder.
            assertFalse(Files.exists(game.server.method_27050(class_5218.field_24188).resolve("torrent-network.txt")));
            game.stop();
        } finally {
            TorrentConfig.get().generateRivers = true;
        }
    }

    /**
     * Reads the block state at one position in the test world.
     */
    private static class_2680 state(Game game, int x, int y, int z) {
        return game.world.method_8320(new class_2338(x, y, z));
    }
}
