// Stand-in for Minecraft's ScreenshotRecorder (class_318): writes a PNG the framebuffer's size (no renderer here).
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public class class_318 {
    public static void method_1659(File gameDir, class_276 framebuffer, Consumer<class_2561> messages) {
        File dir = new File(gameDir, "screenshots");
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        File file = new File(dir, stamp + ".png");
        for (int i = 1; file.exists(); i++) file = new File(dir, stamp + "_" + i + ".png");
        try {
            dir.mkdirs();
            // A black image of the framebuffer's size, where Minecraft reads back the rendered
            // pixels.
            BufferedImage image = new BufferedImage(framebuffer.field_1482, framebuffer.field_1481, BufferedImage.TYPE_INT_RGB);
            ImageIO.write(image, "png", file);
            messages.accept(class_2561.method_43470("Saved screenshot as " + file.getName()));
        } catch (Exception e) {
            messages.accept(class_2561.method_43470("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
