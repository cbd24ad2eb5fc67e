/*
 * Wires the mod's client side into Fabric events. Flow payloads from the network feed FlowMap.
 * Each client tick advances FlowMap, WaterScan, FoamMesh and SprayEmitter, in that order, around
 * the position of field_1724. Each rendered frame calls FxBudget.frame before FoamRenderer draws.
 * A disconnect resets FlowMap, WaterScan, FoamMesh and FxBudget together. The probe is set up
 * last.
 */
package gg.solvenor.torrent.client;

import gg.solvenor.torrent.Torrent;
import gg.solvenor.torrent.TorrentConfig;
import gg.solvenor.torrent.client.particle.MistParticle;
import gg.solvenor.torrent.client.render.FlowMap;
import gg.solvenor.torrent.client.render.FoamMesh;
import gg.solvenor.torrent.client.render.FoamRenderer;
import gg.solvenor.torrent.client.render.FxBudget;
import gg.solvenor.torrent.client.render.SprayEmitter;
import gg.solvenor.torrent.client.render.WaterScan;
import gg.solvenor.torrent.net.FlowDataPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

@Environment(EnvType.CLIENT)
public class TorrentClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ParticleFactoryRegistry.getInstance().register(Torrent.MIST, MistParticle.Factory::new);
        // Each flow payload received goes straight to FlowMap.accept, with no filtering here.
        ClientPlayNetworking.registerGlobalReceiver(FlowDataPayload.ID, (payload, context) -> FlowMap.accept(payload));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            FlowMap.clear();
            WaterScan.clear();
            FoamMesh.clear();
            FxBudget.reset();
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The tick work reads both field_1687 and field_1724, so a tick where either is null
            // is skipped entirely.
            if (client.field_1687 == null || client.field_1724 == null) return;
            TorrentConfig cfg = TorrentConfig.get();
            double x = client.field_1724.method_23317(), z = client.field_1724.method_23321();
            FlowMap.tick(client.field_1724);
            // Math.floor rather than an int cast keeps negative coordinates in the right cell: x =
            // -0.5 floors to -1, while (int) -0.5 would give 0.
            WaterScan.tick(client.field_1687, (int) Math.floor(x), (int) Math.floor(z), cfg.foamRadius);
            // FoamMesh.bake gets the unrounded x and z and the value of method_8510, which the
            // frame listener also passes to FoamRenderer.render.
            FoamMesh.bake(client.field_1687, cfg, client.field_1687.method_8510(), x, z);
            SprayEmitter.tick(client.field_1687, client.field_1687.method_8409(), cfg);
        });
        WorldRenderEvents.END.register(context -> {
            FxBudget.frame();
            FoamRenderer.render(context.matrixStack(), context.camera(), context.consumers(), context.world().method_8510());
        });

        TorrentProbe.init();
        // The probe's listeners are registered only when probe.txt was read successfully, so
        // without it the probe adds no per-tick or per-frame work.
        if (!TorrentProbe.active) return;

        ClientTickEvents.END_CLIENT_TICK.register(TorrentProbe::tick);
        WorldRenderEvents.END.register(context -> TorrentProbe.frame());
    }
}
