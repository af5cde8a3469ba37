package app.loader;

import java.util.concurrent.ThreadFactory;

public final class DispatcherThreadFactory implements ThreadFactory {
    public final boolean daemon = false;
    public final String name = "BdMobAI Dispatcher ";

    /**
     * Every thread gets the same name and, with daemon false, is a non-daemon thread.
     */
    @Override public final Thread newThread(Runnable run) {
        Thread result = new Thread(run, this.name);
        result.setDaemon(daemon);
        return result;
    }
}
