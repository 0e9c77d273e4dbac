package cern.japc.spi.factory;

import java.util.Properties;

/**
 * Looks up the configuration of a transport service.
 */
public interface ServiceConfigLookup {

    /**
     * @param serviceName the service name
     * @return the service's configuration, an empty array when none is found, or null when the lookup is disabled
     */
    Properties[] getConfig(String serviceName);
}
