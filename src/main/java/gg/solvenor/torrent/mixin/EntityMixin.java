package gg.solvenor.torrent.mixin;

import gg.solvenor.torrent.flow.RiverCurrent;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applique le courant des rivières aux entités dans l'eau qui ne chevauchent
 * rien, côté serveur, à la fin de {@code method_5670}.
 */
@Mixin(class_1297.class)
public class EntityMixin {

	/**
	 * Injected at TAIL so the push comes after everything method_5670 has already done this call.
	 */
	@Inject(method = "method_5670", at = @At("TAIL"))
	private void torrent$riverCurrent(CallbackInfo ci) {
		// The cast goes through Object because the mixin class is not a subtype of class_1297 at
		// compile time.
		class_1297 self = (class_1297) (Object) this;
		if (!self.method_5799() || self.method_5765()) return;

		class_1937 world = self.method_37908();
		// Only class_3218 worlds get the push; any other world leaves the entity untouched.
		if (world instanceof class_3218 serverWorld) {
			RiverCurrent.push(serverWorld, self);
		}
	}
}
