package cern.japc.spi.cache;

/**
 * A cache held by JAPC.
 */
public interface JapcCache {
}
