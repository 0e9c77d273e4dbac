/*
 * Keeps one process-wide list of caches behind a singleton; registration only appends, so a cache
 * registered twice is listed twice.
 */
package cern.japc.spi.cache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the caches registered by JAPC.
 */
public class JapcCacheController {

    private static final JapcCacheController INSTANCE = new JapcCacheController();

    /**
     * A copy-on-write list lets threads register caches while others iterate, without locking.
     */
    private final List<JapcCache> caches = new CopyOnWriteArrayList<JapcCache>();

    private JapcCacheController() {
    }

    public static JapcCacheController getInstance() {
        return INSTANCE;
    }

    public void registerCache(JapcCache cache) {
        caches.add(cache);
    }
}
