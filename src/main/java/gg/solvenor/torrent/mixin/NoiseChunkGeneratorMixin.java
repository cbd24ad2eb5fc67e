/*
 * Hooks the return of class_3754.method_12108 so each chunk, once that method finishes, has river
 * beds carved into it by RiverCarver using the world's cached network. The configuration is
 * checked on every call, and worlds without a network are left untouched. Failures are caught and
 * logged so chunk generation continues.
 */
package gg.solvenor.torrent.mixin;

import gg.solvenor.torrent.Torrent;
import gg.solvenor.torrent.TorrentConfig;
import gg.solvenor.torrent.gen.RiverCarver;
import gg.solvenor.torrent.hydro.RiverNetwork;
import gg.solvenor.torrent.hydro.WorldHydro;

import net.minecraft.class_2791;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_3754;
import net.minecraft.class_4543;
import net.minecraft.class_5138;
import net.minecraft.class_7138;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Creuse les lits des rivières dans le chunk à la fin de {@code method_12108}.
 */
@Mixin(class_3754.class)
public class NoiseChunkGeneratorMixin {

    @Inject(method = "method_12108", at = @At("RETURN"))
    private void torrent$carveRivers(class_3233 region, long seed, class_7138 noiseConfig,
                                     class_4543 biomeAccess, class_5138 structures,
                                     class_2791 chunk, CallbackInfo ci) {
        if (!TorrentConfig.get().generateRivers) {
            return;
        }
        try {
            // The world comes from the region, and its network is built on first use through
            // WorldHydro.of.
            class_3218 world = region.method_8410();
            RiverNetwork net = WorldHydro.of(world);
            if (net == null) {
                return;
            }
            // Passes world.method_8412(), the same seed value WorldHydro uses to build the
            // network, not the seed parameter.
            RiverCarver.carve(chunk, net, world.method_8412());
        } catch (Throwable t) {
            // L'erreur est journalisée sans interrompre la génération du chunk.
            Torrent.LOGGER.error("[torrent] echec du creusement sur {}", chunk.method_12004(), t);
        }
    }
}
