package cern.accsoft.commons.remoting;

/**
 * Marker for the interfaces of remote services found through {@link ServiceLocator}.
 */
public interface BusinessService {
}
