/*
 * Registers the mist particle and the network payloads when the mod loads, then hooks server
 * events that drive the hydrology. At server start the hydro warmer starts; on shutdown
 * pre-generation is cancelled, the warmer stopped and every cached river network cleared, in that
 * order; when a world unloads only its own network is forgotten. Once per world per tick,
 * pre-generation advances before the warmer follows that world's players.
 */
package gg.solvenor.torrent;

import gg.solvenor.torrent.gen.PreGen;
import gg.solvenor.torrent.hydro.HydroWarmer;
import gg.solvenor.torrent.hydro.WorldHydro;
import gg.solvenor.torrent.net.TorrentNetworking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2378;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class Torrent implements ModInitializer {

    public static final String MOD_ID = "torrent";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static final class_2400 MIST = FabricParticleTypes.simple();

    /**
     * Builds a namespaced identifier in this mod's namespace, for example id("mist") gives
     * torrent:mist, the key tests use to count emitted mist.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // MIST is registered under torrent:mist before the payloads, so the particle type exists
        // before any handler can reference it.
        class_2378.method_10230(class_7923.field_41180, id("mist"), MIST);
        TorrentNetworking.registerPayloads();
        TorrentNetworking.registerServerHandlers();
        ServerLifecycleEvents.SERVER_STARTED.register(server -> HydroWarmer.start());
        // Runs on the server thread before shutdown; clearing comes last, after the two producers
        // of hydro work have been told to halt.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            PreGen.cancel();
            HydroWarmer.stop();
            WorldHydro.clear();
        });
        ServerWorldEvents.UNLOAD.register((server, world) -> WorldHydro.forget(world));
        ServerTickEvents.END_WORLD_TICK.register(world -> {
            PreGen.tick(world);
            HydroWarmer.followPlayers(world.method_8503(), world);
        });
    }
}
