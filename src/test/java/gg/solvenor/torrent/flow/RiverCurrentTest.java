/*
 * Checks the river current on seed 1. An entity in an open channel's water is pushed and carried
 * downstream within five ticks. An entity one block higher, out of the water, and one riding
 * another entity are left still. With riverCurrent switched off in the shared config, a fresh
 * entity in the water stays still too.
 */
package gg.solvenor.torrent.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.torrent.TestWorld;
import gg.solvenor.torrent.TorrentConfig;
import gg.solvenor.torrent.hydro.RiverNetwork;
import gg.solvenor.torrent.hydro.RiverSample;
import gg.solvenor.torrent.hydro.WorldHydro;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.game.Game;
import net.minecraft.class_1297;
import net.minecraft.class_243;

class RiverCurrentTest {

    @Test
    void entitiesInTheRiverDriftDownstreamAndOthersKeepTheirVelocity(@TempDir Path dir) {
        Game game = Game.start(TestWorld.SEED, dir);
        RiverNetwork net = WorldHydro.of(game.world);
        int[] c = TestWorld.findChannel(game, net);
        double x = c[0] + 0.5, z = c[1] + 0.5;
        // The player stands 40 blocks away and high up so the chunks load without the player
        // itself being in the river; one tick loads them.
        game.moveTo(x + 40, 200, z);
        game.tick();
        RiverSample s = net.sample(x, z);
        // 0.2 above the floored water level puts the entity inside the water block; the entity at
        // y + 1.0 sits in the air block that RiverGenerationTest requires over the surface.
        double y = Math.floor(s.waterLevel()) + 0.2;

        class_1297 swimmer = TestWorld.spawn(game, x, y, z);
        class_1297 above = TestWorld.spawn(game, x, y + 1.0, z);
        class_1297 rider = TestWorld.spawn(game, x, y, z);
        // The mount is spawned 30 blocks up, out of the water, so only the riding rule can keep
        // the rider still.
        rider.method_5804(TestWorld.spawn(game, x, y + 30, z));
        for (int i = 0; i < 5; i++) game.tick();

        class_243 v = swimmer.method_18798();
        // Dot products with the flow direction: the velocity must exceed 0.01 and the displacement
        // 0.02 along the flow.
        assertTrue(v.field_1352 * s.flowX() + v.field_1350 * s.flowZ() > 0.01, "pushed along the flow");
        assertTrue((swimmer.method_23317() - x) * s.flowX() + (swimmer.method_23321() - z) * s.flowZ() > 0.02, "moved downstream");
        assertEquals(0.0, speed(above), "out of the water");
        assertEquals(0.0, speed(rider), "riding");

        // The config is a process-wide singleton, so the finally block turns the current back on
        // for later tests.
        TorrentConfig.get().riverCurrent = false;
        try {
            class_1297 idle = TestWorld.spawn(game, x, y, z);
            for (int i = 0; i < 5; i++) game.tick();
            assertEquals(0.0, speed(idle), "current off");
        } finally {
            TorrentConfig.get().riverCurrent = true;
        }
        game.stop();
    }

    /**
     * Sum of absolute horizontal velocity components; vertical velocity is ignored, so falling or
     * bobbing does not count as drift.
     */
    private static double speed(class_1297 e) {
        class_243 v = e.method_18798();
        return Math.abs(v.field_1352) + Math.abs(v.field_1350);
    }
}
