package cern.japc.spi.cache;

/**
 * A cache held by JAPC, which can be emptied.
 */
public interface JapcCache {

    /**
     * Empties the cache.
     */
    void clear();
}
