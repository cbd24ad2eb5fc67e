// Stand-in for Minecraft's integrated server: the overworld, the player manager, the save folder and a task queue.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_3754;
import net.minecraft.class_5218;

public class MinecraftServer implements Executor {
    private final Path saveDir;
    private final class_3324 playerManager = new class_3324();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final class_3218 overworld;

    public MinecraftServer(Path saveDir, long seed) {
        this.saveDir = saveDir;
        this.overworld = new class_3218(this, new class_3754(), seed);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public Path method_27050(class_5218 path) {
        return saveDir.resolve(path.relativePath()).normalize();
    }

    /** Queues a task for the server thread. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }
}
