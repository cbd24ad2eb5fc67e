// Stand-in for the game's renderer: a vertex consumer provider that counts the quads drawn per texture
// and complains of a texture the resources lack.
package host.game;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

public final class Frame extends class_4597.class_4598 {
    private static final Logger LOG = LoggerFactory.getLogger("host");
    /** Quads drawn since the start, by texture id ("ns:path"). */
    public final Map<String, Integer> quads = new TreeMap<>();
    public final Set<String> missing = new TreeSet<>();

    @Override
    public class_4588 getBuffer(class_1921 layer) {
        class_2960 id = layer.texture();
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        if (getClass().getClassLoader().getResource(path) == null && missing.add(id.toString())) {
            LOG.error("missing texture {}", id);
        }
        return new Counter(id.toString());
    }

    /**
     * Flushing a layer does nothing here, while the game's immediate provider draws what was
     * buffered for that layer.
     */
    @Override
    public void method_22994(class_1921 layer) {
    }

    private final class Counter implements class_4588 {
        private final String texture;
        private int vertices;

        Counter(String texture) {
            this.texture = texture;
        }

        @Override
        public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
            if (++vertices % 4 == 0) quads.merge(texture, 1, Integer::sum);
            return this;
        }

        @Override
        public class_4588 method_1336(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            return this;
        }

        @Override
        public class_4588 method_22922(int overlay) {
            return this;
        }

        @Override
        public class_4588 method_60803(int light) {
            return this;
        }

        @Override
        public class_4588 method_60831(class_4587.class_4665 entry, float nx, float ny, float nz) {
            return this;
        }
    }
}
