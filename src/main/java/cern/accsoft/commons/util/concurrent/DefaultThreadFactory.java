/*
 * Creates threads named prefix plus a counter that starts at 1, each with the daemon flag fixed at
 * construction.
 */
package cern.accsoft.commons.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory naming its threads prefix + a running number.
 */
public class DefaultThreadFactory implements ThreadFactory {

    private final String prefix;
    private final boolean daemon;
    private final AtomicInteger count = new AtomicInteger();

    public DefaultThreadFactory(String prefix) {
        this(prefix, false);
    }

    public DefaultThreadFactory(String prefix, boolean daemon) {
        this.prefix = prefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet keeps names distinct when threads are created concurrently; with prefix
        // "worker-" the first two threads are worker-1 and worker-2.
        Thread t = new Thread(r, prefix + count.incrementAndGet());
        t.setDaemon(daemon);
        return t;
    }
}
