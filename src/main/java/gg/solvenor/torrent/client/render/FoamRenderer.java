package gg.solvenor.torrent.client.render;

import gg.solvenor.torrent.Torrent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5636;

/**
 * Draws the river's surface effects once per frame: swell, streaks, bubbles, shore foam tiles and
 * waterfall curtains.
 *
 * <p>Each layer has its own texture and render type and is flushed right after it is drawn. The quads
 * are lit with the per-face lightmap from {@link FoamMesh} and carry an upward normal.
 */
@Environment(EnvType.CLIENT)
public final class FoamRenderer {
    private FoamRenderer() {
    }

    private static final class_2960 FOAM = Torrent.id("textures/misc/foam.png");
    private static final class_2960 SWELL = Torrent.id("textures/misc/swell.png");
    private static final class_2960 STREAK = Torrent.id("textures/misc/streak.png");
    private static final class_2960 FALL = Torrent.id("textures/misc/fall.png");
    private static final class_2960 BUBBLES = Torrent.id("textures/misc/bubbles.png");

    /** Scroll speed of the waterfall texture. */
    private static final float FALL_SPEED = 0.55f;

    // Size of one shore tile in the foam texture.
    private static final float SHORE_U1 = 0.122f;
    private static final float SHORE_V1 = 0.0595f;

    // Fixed texture axes for the swell layer, aligned with the swell direction.
    private static final float SWELL_DU_X = (float) (Swell.COS / Swell.WAVELENGTH);
    private static final float SWELL_DU_Z = (float) (Swell.SIN / Swell.WAVELENGTH);
    private static final float SWELL_DV_X = (float) (-Swell.SIN / Swell.BANDWIDTH);
    private static final float SWELL_DV_Z = (float) (Swell.COS / Swell.BANDWIDTH);

    /**
     * Layers are drawn in this fixed order and each is flushed before the next starts, so later
     * layers land over earlier ones. Only the curtains use time.
     */
    public static void render(class_4587 matrices, class_4184 camera, class_4597 consumers, double time) {
        if (FoamMesh.shoreCount() == 0 && FoamMesh.swellCount() == 0 && FoamMesh.streakCount() == 0
                && FoamMesh.curtainCount() == 0 && FoamMesh.bubbleCount() == 0) return;
        // Returning here or above leaves matrices untouched, so nothing has to be undone.
        if (camera.method_19334() != class_5636.field_27888) return;

        class_243 cam = camera.method_19326();
        // Yaw converted from degrees to radians. lookX and lookZ are used only by behind() to skip
        // quads.
        float yaw = camera.method_19330() * 0.017453292f;
        float lookX = -class_3532.method_15374(yaw);
        float lookZ = class_3532.method_15362(yaw);

        matrices.method_22903();
        // Translating by minus the camera position lets every quad below be written in world
        // coordinates.
        matrices.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
        class_4587.class_4665 entry = matrices.method_23760();

        // Faint and wide: a reading of depth and sheen, never a stripe.
        if (FoamMesh.swellCount() > 0) {
            class_1921 layer = class_1921.method_23580(SWELL);
            drawProjected(entry, consumers.getBuffer(layer), cam, lookX, lookZ, FoamMesh.swell(),
                    FoamMesh.swellLight(), FoamMesh.swellCount(), false, 1.0, 1.0);
            flush(consumers, layer);
        }
        // Streaks, each oriented along its own flow direction.
        if (FoamMesh.streakCount() > 0) {
            class_1921 layer = class_1921.method_23580(STREAK);
            // The texture repeats every 5 blocks along the flow and every 2.6 blocks across it.
            // For cos = 1 and sin = 0 that gives duX = 0.2 and dvZ ≈ 0.385.
            drawProjected(entry, consumers.getBuffer(layer), cam, lookX, lookZ, FoamMesh.streak(),
                    FoamMesh.streakLight(), FoamMesh.streakCount(), true, FoamMesh.STREAK_ALONG,
                    FoamMesh.STREAK_ACROSS);
            flush(consumers, layer);
        }
        // Bubbles ride on the current, oriented like the streaks.
        if (FoamMesh.bubbleCount() > 0) {
            class_1921 layer = class_1921.method_23580(BUBBLES);
            // One texture repeat spans 9 blocks in both directions.
            drawProjected(entry, consumers.getBuffer(layer), cam, lookX, lookZ, FoamMesh.bubble(),
                    FoamMesh.bubbleLight(), FoamMesh.bubbleCount(), true, FoamMesh.BUBBLE_SCALE,
                    FoamMesh.BUBBLE_SCALE);
            flush(consumers, layer);
        }
        if (FoamMesh.shoreCount() > 0) {
            class_1921 layer = class_1921.method_23580(FOAM);
            drawTiles(entry, consumers.getBuffer(layer), cam, lookX, lookZ, FoamMesh.shore(), FoamMesh.shoreLight(), FoamMesh.shoreCount());
            flush(consumers, layer);
        }
        // Last, over the water they fall onto. Each piece is a set of vertical planes.
        if (FoamMesh.curtainCount() > 0) {
            class_1921 layer = class_1921.method_23580(FALL);
            drawCurtains(entry, consumers.getBuffer(layer), cam, time);
            flush(consumers, layer);
        }

        matrices.method_22909();
    }

    /**
     * Each piece of a fall as two thin vertical planes offset from its face, scrolling at different
     * speeds so they slide against one another, plus a short plane over the lip.
     */
    private static void drawCurtains(class_4587.class_4665 entry, class_4588 consumer, class_243 cam, double time) {
        // Each curtain record holds five ints: x, z, top y, bottom y and the face direction.
        int n = FoamMesh.curtainCount();
        for (int i = 0; i < n; i++) {
            int x = FoamMesh.curtain(i, 0), z = FoamMesh.curtain(i, 1);
            int yTop = FoamMesh.curtain(i, 2), yBot = FoamMesh.curtain(i, 3), dir = FoamMesh.curtain(i, 4);

            double dx = x + 0.5 - cam.field_1352, dz = z + 0.5 - cam.field_1350;
            double d2 = dx * dx + dz * dz;
            // Anything beyond 64 blocks horizontally is skipped. The fade is 1 within 48 blocks
            // and falls linearly to 0 at 64, so at 56 blocks it is (64 - 56) / 16 = 0.5.
            if (d2 > 64.0 * 64.0) continue;
            // Fade rather than cut, or it appears in pieces as the camera turns.
            float fade = (float) Math.max(0, Math.min(1, (64.0 - Math.sqrt(d2)) / 16.0));
            if (fade <= 0.02f) continue;

            // Both ends get the same offset, so height equals yTop - yBot. It is zero when they
            // are equal.
            float top = yTop + 0.9f, bottom = yBot + 0.9f;
            float height = top - bottom;

            // Each further layer sits further from the face, is stretched, scrolls faster, is fainter,
            // and widens by its overhang.
            for (int layer = 0; layer < 2; layer++) {
                // Layer 0 sits 0.02 out, scrolls at 0.55 with alpha 0.8. Layer 1 sits 0.15 out, is
                // 1.4 times taller in texture, scrolls at 0.825 with alpha 0.38.
                float out = 0.02f + layer * 0.13f;
                float stretch = 1.0f + layer * 0.4f;
                float speed = FALL_SPEED * (1.0f + layer * 0.5f);
                float alpha = (layer == 0 ? 0.8f : 0.38f) * fade;
                float grow = layer * 0.08f;
                emitFace(consumer, entry, x, z, dir, out, grow, top, bottom,
                        (float) (time * speed % 1.0), height * stretch, alpha, i, false);
            }

            // The join, from just above the lip.
            emitFace(consumer, entry, x, z, dir, 0.0f, 0.04f, top + 0.06f, top - 0.55f,
                    (float) (time * FALL_SPEED * 0.6 % 1.0), 0.5f, 0.7f * fade, i, false);
        }
    }

    /**
     * One vertical plane across the front face, at the given setback. {@code cross} turns it a quarter
     * turn about the vertical, through the block's centre.
     */
    private static void emitFace(class_4588 consumer, class_4587.class_4665 entry, int x, int z, int dir, float out,
                                 float grow, float top, float bottom, float v0, float vSpan, float alpha, int index,
                                 boolean cross) {
        // Alpha is capped at 1 before scaling. Values that truncate to 3 or less, including any
        // negative alpha, emit nothing.
        int a = (int) (Math.min(alpha, 1.0f) * 255);
        if (a <= 3) return;
        // When crossed, the face runs along the OTHER axis of the block.
        boolean alongZ = (dir == 0 || dir == 2) == cross;
        float ax, az, bx, bz;
        if (cross) {
            if (alongZ) {
                ax = x + 0.5f; az = z - grow; bx = x + 0.5f; bz = z + 1.0f + grow;
            } else {
                ax = x - grow; az = z + 0.5f; bx = x + 1.0f + grow; bz = z + 0.5f;
            }
        } else {
            // 0 is the -Z side, 1 the +X side and 2 the +Z side. Any other value is treated as the
            // -X side.
            switch (dir) {
                case 0 -> { ax = x - grow; az = z - out; bx = x + 1.0f + grow; bz = z - out; }
                case 1 -> { ax = x + 1.0f + out; az = z - grow; bx = x + 1.0f + out; bz = z + 1.0f + grow; }
                case 2 -> { ax = x + 1.0f + grow; az = z + 1.0f + out; bx = x - grow; bz = z + 1.0f + out; }
                default -> { ax = x - out; az = z + 1.0f + grow; bx = x - out; bz = z - grow; }
            }
        }
        int lightmap = FoamMesh.curtainLight(index);
        float v1 = v0 + vSpan;
        // u runs 0 at corner a to 1 at corner b, and v runs from v0 at the top to v1 at the
        // bottom.
        vertex(consumer, entry, ax, top, az, 0.0f, v0, lightmap, a);
        vertex(consumer, entry, ax, bottom, az, 0.0f, v1, lightmap, a);
        vertex(consumer, entry, bx, bottom, bz, 1.0f, v1, lightmap, a);
        vertex(consumer, entry, bx, top, bz, 1.0f, v0, lightmap, a);
    }

    private static void flush(class_4597 consumers, class_1921 layer) {
        // For any other consumer type this does nothing, and the layer is drawn whenever that
        // provider draws it.
        if (consumers instanceof class_4597.class_4598 immediate) immediate.method_22994(layer);
    }

    /**
     * Draw a stream of projected quads into the given render type.
     *
     * <p>Each quad takes 8 floats: {@code {x, y, z, alpha, u0, v0, cos, sin}}. When
     * {@code perQuadDirection} is set, the texture axes follow the quad's own {@code cos, sin},
     * scaled by {@code along} and {@code across}; otherwise the fixed swell axes are used.
     */
    private static void drawProjected(class_4587.class_4665 entry, class_4588 consumer, class_243 cam,
                                      float lookX, float lookZ, float[] buf, int[] light, int count,
                                      boolean perQuadDirection, double along, double across) {
        for (int i = 0; i < count; i++) {
            // Records are 8 floats wide. buf must hold at least count * 8 floats, and light at
            // least count entries.
            int o = i * FoamMesh.STRIDE;
            float x = buf[o], z = buf[o + 2];
            if (behind(x, z, cam, lookX, lookZ)) continue;
            float y = buf[o + 1];
            int a = (int) (buf[o + 3] * 255);
            // Alpha below about 0.012 truncates to 2 or less and the quad is dropped.
            if (a <= 2) continue;
            float u0 = buf[o + 4], v0 = buf[o + 5];

            float duX, duZ, dvX, dvZ;
            if (perQuadDirection) {
                float cos = buf[o + 6], sin = buf[o + 7];
                duX = (float) (cos / along);
                duZ = (float) (sin / along);
                dvX = (float) (-sin / across);
                dvZ = (float) (cos / across);
            } else {
                duX = SWELL_DU_X; duZ = SWELL_DU_Z; dvX = SWELL_DV_X; dvZ = SWELL_DV_Z;
            }

            int lightmap = light[i];
            // The quad covers one block cell at height y. Its texture coordinates advance by du
            // and dv per block of x and z, which rotates the texture with the chosen direction.
            vertex(consumer, entry, x, y, z, u0, v0, lightmap, a);
            vertex(consumer, entry, x, y, z + 1, u0 + duZ, v0 + dvZ, lightmap, a);
            vertex(consumer, entry, x + 1, y, z + 1, u0 + duX + duZ, v0 + dvX + dvZ, lightmap, a);
            vertex(consumer, entry, x + 1, y, z, u0 + duX, v0 + dvX, lightmap, a);
        }
    }

    private static void drawTiles(class_4587.class_4665 entry, class_4588 consumer, class_243 cam,
                                  float lookX, float lookZ, float[] buf, int[] light, int count) {
        for (int i = 0; i < count; i++) {
            int o = i * FoamMesh.STRIDE;
            float x = buf[o], z = buf[o + 2];
            if (behind(x, z, cam, lookX, lookZ)) continue;
            float y = buf[o + 1];
            int a = (int) (buf[o + 3] * 255);
            if (a <= 2) continue;

            float u0 = buf[o + 4], v0 = buf[o + 5];
            // A tile always spans one fixed cell of the foam texture. The cos and sin slots of the
            // record are not read.
            float u1 = u0 + SHORE_U1, v1 = v0 + SHORE_V1;
            int lightmap = light[i];
            vertex(consumer, entry, x, y, z, u0, v0, lightmap, a);
            vertex(consumer, entry, x, y, z + 1, u0, v1, lightmap, a);
            vertex(consumer, entry, x + 1, y, z + 1, u1, v1, lightmap, a);
            vertex(consumer, entry, x + 1, y, z, u1, v0, lightmap, a);
        }
    }

    /** True for blocks more than 12 blocks away that lie well behind the camera's look direction. */
    private static boolean behind(float x, float z, class_243 cam, float lookX, float lookZ) {
        float dx = (float) (x + 0.5 - cam.field_1352);
        float dz = (float) (z + 0.5 - cam.field_1350);
        float dist2 = dx * dx + dz * dz;
        // Quads within 12 blocks are always kept, whatever the direction.
        if (dist2 <= 12f * 12f) return false;
        float dot = dx * lookX + dz * lookZ;
        // If lookX and lookZ have unit length, this culls offsets more than about 110 degrees from
        // the look direction. For example, a point 20 blocks straight behind gives dot = -20,
        // which is below -7.
        return dot < -0.35f * (float) Math.sqrt(dist2);
    }

    private static void vertex(class_4588 consumer, class_4587.class_4665 entry,
                               float x, float y, float z, float u, float v, int light, int alpha) {
        // Colour is always white and only alpha varies. The normal points straight up.
        consumer.method_56824(entry, x, y, z)
                .method_1336(255, 255, 255, alpha)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(entry, 0.0f, 1.0f, 0.0f);
    }
}
