package gg.solvenor.torrent.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

@Environment(EnvType.CLIENT)
public class TorrentClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        TorrentProbe.init();
        // Listeners are registered only when probe.txt was read successfully, so without it the
        // mod adds no per-tick or per-frame work.
        if (!TorrentProbe.active) return;

        ClientTickEvents.END_CLIENT_TICK.register(TorrentProbe::tick);
        WorldRenderEvents.END.register(context -> TorrentProbe.frame());
    }
}
