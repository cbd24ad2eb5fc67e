package gg.solvenor.torrent.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.torrent.TestWorld;
import gg.solvenor.torrent.TorrentConfig;
import gg.solvenor.torrent.hydro.RiverNetwork;
import gg.solvenor.torrent.hydro.WorldHydro;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.game.Game;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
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
        game.moveTo(c[0] + 0.5, 200, c[1] + 0.5);
        game.tick();

        int checked = 0;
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
        assertTrue(checked >= 20, "channel columns checked: " + checked);

        Path file = game.server.method_27050(class_5218.field_24188).resolve("torrent-network.txt");
        assertEquals("100", Files.readString(file).trim());
        game.stop();
        TorrentConfig.get().nodeSpacing = 64;
        Game again = Game.start(TestWorld.SEED, dir);
        assertEquals(100, WorldHydro.of(again.world).cellSize());
        again.stop();
    }

    @Test
    void nothingIsCarvedWithRiversOff(@TempDir Path dir) {
        TorrentConfig.get().generateRivers = false;
        try {
            Game game = Game.start(TestWorld.SEED, dir);
            class_7138 noise = game.world.method_14178().method_41248();
            RiverNetwork net = new RiverNetwork(TestWorld.SEED, 63, 100, (x, z) -> noise.height(x, z) + 1);
            int[] c = TestWorld.findChannel(game, net);
            game.moveTo(c[0] + 0.5, 200, c[1] + 0.5);
            game.tick();
            for (int x = c[0] - 40; x <= c[0] + 40; x++) {
                for (int z = c[1] - 40; z <= c[1] + 40; z++) {
                    int h = noise.height(x, z);
                    assertFalse(state(game, x, h, z).method_26215(), "ground at " + x + " " + z);
                    class_2680 above = state(game, x, h + 1, z);
                    assertTrue(h < 63 ? above.method_27852(class_2246.field_10382) : above.method_26215(), "untouched " + x + " " + z);
                }
            }
            assertFalse(Files.exists(game.server.method_27050(class_5218.field_24188).resolve("torrent-network.txt")));
            game.stop();
        } finally {
            TorrentConfig.get().generateRivers = true;
        }
    }

    private static class_2680 state(Game game, int x, int y, int z) {
        return game.world.method_8320(new class_2338(x, y, z));
    }
}
