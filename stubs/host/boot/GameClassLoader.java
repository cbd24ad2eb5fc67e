// Stand-in for Fabric Loader: the child-first class loader that defines the game's and the mod's classes with the mixins applied.
package host.boot;

import java.io.IOException;
import java.io.InputStream;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class GameClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String[] GAME = {"net.minecraft.", "net.fabricmc.fabric.", "gg.solvenor.torrent.", "host.game."};
    private final IMixinTransformer transformer;

    public GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.transformer = transformer;
    }

    static boolean isGame(String name) {
        if (name.startsWith("gg.solvenor.torrent.mixin.")) {
            return false;
        }
        for (String prefix : GAME) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGame(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (!isGame(name)) {
            throw new ClassNotFoundException(name);
        }
        byte[] bytes;
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            bytes = in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = transformer.transformClassBytes(name, name, bytes);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        // The class is defined in the default protection domain, whose code source has no
        // location, whereas Fabric's Knot loader gives each class the code source of its jar.
        return defineClass(name, bytes, 0, bytes.length);
    }
}
