// Stand-in for Fabric Loader's test setup: runs JUnit with the game class loader as context loader, so tests use the woven classes.
package host.boot;

import org.junit.platform.launcher.LauncherInterceptor;

public class GameLoaderInterceptor implements LauncherInterceptor {
    @Override
    public <T> T intercept(Invocation<T> invocation) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(Loader.classLoader());
        try {
            return invocation.proceed();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    @Override
    public void close() {
    }
}
