package app.http;

import java.util.concurrent.ThreadFactory;

import okhttp3.internal.Util;

/** OkHttp's thread factory: threads with the given name, daemon or not. */
public final class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory factory;

    public NamedThreadFactory(String name, boolean daemon) {
        factory = Util.threadFactory(name, daemon);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return factory.newThread(runnable);
    }
}
