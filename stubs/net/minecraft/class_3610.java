// Stand-in for Minecraft's FluidState (class_3610); plain behaviour for the mod's calls.
package net.minecraft;

/**
 * Only empty, still and flowing water exist here; Minecraft's FluidState also carries lava and
 * flow levels.
 */
public final class class_3610 {
    static final class_3610 EMPTY = new class_3610(true, false);
    static final class_3610 STILL_WATER = new class_3610(false, true);
    static final class_3610 FLOWING_WATER = new class_3610(false, false);

    private final boolean empty;
    private final boolean still;

    private class_3610(boolean empty, boolean still) {
        this.empty = empty;
        this.still = still;
    }

    public boolean method_15771() {
        return still;
    }

    public boolean method_15769() {
        return empty;
    }

    public boolean method_15767(class_6862<class_3611> tag) {
        return !empty && class_3486.field_15517.equals(tag);
    }

    @Override
    public String toString() {
        return empty ? "FluidState{empty}" : still ? "FluidState{water}" : "FluidState{flowing_water}";
    }
}
