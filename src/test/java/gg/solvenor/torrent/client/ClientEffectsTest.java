/*
 * Runs the client effects end to end on seed 1. It finds an open river channel, hovers the player
 * two blocks over its water and ticks until flow data for that column has reached the client map
 * and at least 100 ticks have passed. It then checks that the flow angle matches the server's
 * sample, that foam records were baked and drawn with their textures, that mist was emitted, that
 * no probe started and that the window was left alone. Finally it spawns one mist particle and
 * ticks it until it dies, to check its fade.
 */
package gg.solvenor.torrent.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.torrent.TestWorld;
import gg.solvenor.torrent.Torrent;
import gg.solvenor.torrent.client.particle.MistParticle;
import gg.solvenor.torrent.client.render.FlowMap;
import gg.solvenor.torrent.client.render.FoamMesh;
import gg.solvenor.torrent.hydro.RiverNetwork;
import gg.solvenor.torrent.hydro.RiverSample;
import gg.solvenor.torrent.hydro.WorldHydro;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.game.Game;
import net.minecraft.class_703;

class ClientEffectsTest {

    @Test
    void aRiverGetsFlowFoamSwellStreaksAndMist(@TempDir Path dir) throws Exception {
        Game game = Game.start(TestWorld.SEED, dir);
        RiverNetwork net = WorldHydro.of(game.world);
        int[] c = TestWorld.findChannel(game, net);
        RiverSample s = net.sample(c[0] + 0.5, c[1] + 0.5);
        // Floor of the water level plus 2 keeps the camera above the surface.
        game.moveTo(c[0] + 0.5, Math.floor(s.waterLevel()) + 2, c[1] + 0.5);
        long deadline = System.currentTimeMillis() + 20_000;
        // Wall-clock bound of 20 s because the data arrives through the game loop; the loop ends
        // once the angle is known and 100 ticks have run, or at the deadline, and the 2 ms sleep
        // gives other threads time to deliver.
        while (System.currentTimeMillis() < deadline && (Double.isNaN(FlowMap.angleAt(c[0], c[1])) || game.ticks < 100)) {
            game.tick();
            Thread.sleep(2);
        }

        double angle = FlowMap.angleAt(c[0], c[1]);
        // Comparing the sine of the difference makes angles that differ by a full turn equal; 0.05
        // allows about 2.9 degrees.
        assertEquals(0.0, Math.sin(angle - Math.atan2(s.flowZ(), s.flowX())), 0.05, "flow angle from the server");
        assertTrue(FoamMesh.streakCount() > 0 && FoamMesh.shoreCount() > 0 && FoamMesh.swellCount() > 0, "records baked");
        for (String layer : new String[] {"streak", "foam", "swell"}) {
            assertTrue(game.frame.quads.getOrDefault("torrent:textures/misc/" + layer + ".png", 0) > 0, layer + " drawn");
        }
        assertTrue(game.frame.missing.isEmpty(), "textures exist");
        assertTrue(game.client.particles.created.getOrDefault(Torrent.id("mist"), 0) > 0, "mist emitted");
        assertFalse(TorrentProbe.active, "no probe without probe.txt");
        // A running probe changes this value, to 1600 in ProbeVoyageTest, so 854 here shows
        // nothing resized the window.
        assertEquals(854, game.client.method_1522().field_1482, "window left alone");

        // Spawned directly at y 70 with zero velocity, so only its own ageing changes it.
        class_703 mist = game.client.particles.method_3056(Torrent.MIST, c[0], 70, c[1], 0, 0, 0);
        assertInstanceOf(MistParticle.class, mist);
        float peak = 0, last = 0;
        // last keeps the alpha of the final living tick; passing needs, for example with a peak of
        // 0.4, a last alpha under 0.1.
        while (!mist.dead()) {
            mist.method_3070();
            if (!mist.dead()) last = mist.alpha();
            peak = Math.max(peak, last);
        }
        assertTrue(peak >= 0.1f && last < peak / 4, "fades in then out: peak " + peak + ", last " + last);
        game.stop();
    }
}
