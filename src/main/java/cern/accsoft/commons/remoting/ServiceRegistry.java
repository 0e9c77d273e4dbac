package cern.accsoft.commons.remoting;

import java.util.List;

/**
 * Gives the raw remote service proxies (RmiProxyFactoryBeans, not yet pointed at a server). Abstract so that the
 * Spring context implements {@link #getRawServices()} with a lookup-method.
 */
public abstract class ServiceRegistry {

    /**
     * @return a fresh List of RmiProxyFactoryBean
     */
    @SuppressWarnings("rawtypes")
    public abstract List getRawServices();
}
