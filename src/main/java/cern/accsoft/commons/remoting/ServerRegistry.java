package cern.accsoft.commons.remoting;

import java.util.List;

/**
 * Finds the remote services offered by the known servers.
 */
public interface ServerRegistry {

    /**
     * @return a proxy of the service from the first server that offers it
     * @throws IllegalArgumentException if no server offers it
     */
    <T extends BusinessService> T getServiceFor(Class<T> serviceInterface);

    /**
     * @return proxies of the service from all servers that offer it
     */
    <T extends BusinessService> List<T> getAllServices(Class<T> serviceInterface);
}
