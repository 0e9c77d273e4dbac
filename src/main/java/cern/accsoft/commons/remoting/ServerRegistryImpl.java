package cern.accsoft.commons.remoting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link ServerRegistry} over a list of server base URLs (<code>rmi://host:port</code>), asked in their order. The
 * services of a server come from {@link #lookupServices(String)}, which the Spring context replaces with
 * {@link ServiceBeanReplacer}; they are looked up once per server.
 */
public class ServerRegistryImpl implements ServerRegistry {

    private String[] serverUrls = new String[0];

    private final Map<String, List<BusinessServiceDescriptor>> services = new ConcurrentHashMap<>();

    /**
     * @param serverUrls base URLs of the servers; in XML one value may list several, comma separated
     */
    public void setServerUrls(String[] serverUrls) {
        this.serverUrls = serverUrls;
    }

    /**
     * Looks up the services of the server at the given base URL. Replaced in the Spring context by
     * {@link ServiceBeanReplacer}.
     */
    public List<BusinessServiceDescriptor> lookupServices(String baseUrl) {
        throw new UnsupportedOperationException("lookupServices must be replaced by a ServiceBeanReplacer");
    }

    @Override
    public <T extends BusinessService> T getServiceFor(Class<T> serviceInterface) {
        List<T> found = find(serviceInterface, true);
        if (found.isEmpty()) {
            throw new IllegalArgumentException("No server offers " + serviceInterface.getName());
        }
        return found.get(0);
    }

    @Override
    public <T extends BusinessService> List<T> getAllServices(Class<T> serviceInterface) {
        return find(serviceInterface, false);
    }

    private <T extends BusinessService> List<T> find(Class<T> serviceInterface, boolean firstOnly) {
        List<T> found = new ArrayList<>();
        for (String url : serverUrls) {
            for (BusinessServiceDescriptor d : services.computeIfAbsent(url.trim(), this::lookupServices)) {
                if (serviceInterface.isAssignableFrom(d.getServiceInterface())) {
                    found.add(serviceInterface.cast(d.getService()));
                    if (firstOnly) {
                        return found;
                    }
                }
            }
        }
        return found;
    }
}
