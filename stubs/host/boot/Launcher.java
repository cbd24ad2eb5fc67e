// Stand-in for Fabric Loader: starts a run of the host game (args: seed ticks gameDir [x z]).
package host.boot;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        long seed = args.length > 0 ? Long.parseLong(args[0]) : 1;
        int ticks = args.length > 1 ? Integer.parseInt(args[1]) : 200;
        Path gameDir = Path.of(args.length > 2 ? args[2] : "run");
        // A lone fourth argument is ignored: x and z are read only when all five arguments are
        // given.
        double x = args.length > 4 ? Double.parseDouble(args[3]) : 0.5;
        double z = args.length > 4 ? Double.parseDouble(args[4]) : 0.5;
        ClassLoader loader = Loader.classLoader();
        Thread.currentThread().setContextClassLoader(loader);
        Class<?> game = Class.forName("host.game.Game", true, loader);
        try {
            game.getMethod("run", long.class, int.class, Path.class, double.class, double.class)
                    .invoke(null, seed, ticks, gameDir, x, z);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }
}
