/*
 * Pairs a remote service proxy with the interface it offers. ServerRegistryImpl picks a service
 * when the requested interface is assignable from this interface, then casts the proxy to the
 * requested interface.
 */
package cern.accsoft.commons.remoting;

/**
 * A remote service proxy and the interface it offers.
 */
public class BusinessServiceDescriptor {

    private final BusinessService service;

    private final Class<?> serviceInterface;

    public BusinessServiceDescriptor(BusinessService service, Class<?> serviceInterface) {
        this.service = service;
        this.serviceInterface = serviceInterface;
    }

    public BusinessService getService() {
        return service;
    }

    public Class<?> getServiceInterface() {
        return serviceInterface;
    }
}
