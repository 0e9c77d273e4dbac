package cern.accsoft.commons.remoting;

import java.util.List;

/**
 * Gives the names of the RmiProxyFactoryBean definitions of the client's remote services.
 */
public interface ServiceBeansProvider {

    List<String> getBeanNames();
}
