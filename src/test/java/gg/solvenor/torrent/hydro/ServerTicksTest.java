/*
 * Runs the host game in-process to test two jobs that are driven by ticks. The first test clears
 * the river network, ticks until the chunks around the player are cached again, and checks that an
 * entity in the channel is pushed along the sampled flow. It then stops the game and waits for
 * every torrent-warmer thread to end. The second test pre-generates a 5 by 5 square of chunks,
 * checks after each tick how many chunks are held at once, and then checks the result and the
 * player's messages.
 */
package gg.solvenor.torrent.hydro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.torrent.TestWorld;
import gg.solvenor.torrent.gen.PreGen;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.game.Game;
import net.minecraft.class_1297;
import net.minecraft.class_243;

class ServerTicksTest {

    @Test
    void theWarmerCachesChunksAroundPlayersAfterARestartAndStopsWithTheServer(@TempDir Path dir) throws Exception {
        Game game = Game.start(TestWorld.SEED, dir);
        int[] c = TestWorld.findChannel(game, WorldHydro.of(game.world));
        // An arithmetic shift by 4 turns block coordinates into chunk coordinates and rounds
        // toward negative infinity, so block -37 gives chunk -3.
        int cx = c[0] >> 4, cz = c[1] >> 4;
        // Three chunks away: in view, but beyond the chunks the client's flow maps ask for.
        game.moveTo(c[0] - 48 + 0.5, 200, c[1] + 0.5);
        game.tick();
        WorldHydro.clear();
        RiverNetwork fresh = WorldHydro.of(game.world);
        assertFalse(fresh.isChunkCached(cx, cz));

        long deadline = System.currentTimeMillis() + 20_000;
        // The player stands 48 blocks, exactly three chunks, west of the channel, so the ring is
        // centred on cx - 3, and its radius of 3 reaches back to the channel's chunk at cx. The
        // loop gives up after 20 seconds of wall time, and the assertion below then fails.
        while (!ringCached(fresh, cx - 3, cz, 3) && System.currentTimeMillis() < deadline) {
            game.tick();
            Thread.sleep(5);
        }
        assertTrue(ringCached(fresh, cx - 3, cz, 3), "ring 3 around the player cached");
        RiverSample s = fresh.sample(c[0] + 0.5, c[1] + 0.5);
        // The swimmer is placed 0.2 above the floor of the water level, inside the water block: a
        // level of 63.7 gives y = 63.2.
        class_1297 swimmer = TestWorld.spawn(game, c[0] + 0.5, Math.floor(s.waterLevel()) + 0.2, c[1] + 0.5);
        game.tick();
        class_243 v = swimmer.method_18798();
        assertTrue(v.field_1352 * s.flowX() + v.field_1350 * s.flowZ() > 0, "pushed in a warmed chunk");

        game.stop();
        deadline = System.currentTimeMillis() + 5_000;
        while (warmerAlive() && System.currentTimeMillis() < deadline) Thread.sleep(20);
        assertFalse(warmerAlive(), "worker gone");
    }

    @Test
    void preGenerationForcesAtMostTwelveChunksAndReportsInWords(@TempDir Path dir) {
        Game game = Game.start(TestWorld.SEED, dir);
        game.tick();
        // A radius of 2 around chunk (40, -40) covers 5 by 5 = 25 chunks, the same square the loop
        // below checks.
        assertEquals(25, PreGen.start(game.world, 40, -40, 2));
        for (int i = 0; i < 100 && PreGen.running(); i++) {
            game.tick();
            assertTrue(game.world.method_17984().size() <= 12, "forced at once");
        }
        assertFalse(PreGen.running());
        assertTrue(game.world.method_17984().isEmpty(), "all released");
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) assertNotNull(game.world.chunk(40 + dx, -40 + dz));
        }
        List<String> messages = game.player.received;
        assertTrue(messages.stream().anyMatch(m -> m.startsWith("Pre-generation: ")), "progress");
        assertTrue(messages.get(messages.size() - 1).startsWith("Pre-generation done: 25 chunks"), "done");
        assertTrue(messages.stream().noneMatch(m -> m.contains("torrent.")), "no raw key");
        game.stop();
    }

    /**
     * Only the border of the square is checked, where the larger of |dx| and |dz| equals r: for r
     * = 3 that is 7×7 − 5×5 = 24 chunks.
     */
    private static boolean ringCached(RiverNetwork net, int cx, int cz, int r) {
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (Math.max(Math.abs(dx), Math.abs(dz)) == r && !net.isChunkCached(cx + dx, cz + dz)) return false;
            }
        }
        return true;
    }

    private static boolean warmerAlive() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive() && t.getName().startsWith("torrent-warmer"));
    }
}
