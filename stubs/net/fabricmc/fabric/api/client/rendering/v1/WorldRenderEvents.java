// Stand-in for Fabric API's WorldRenderEvents.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    public static final Event<End> END = new Event<>(ls -> c -> ls.forEach(l -> l.onEnd(c)));

    public interface End {
        void onEnd(WorldRenderContext context);
    }
}
