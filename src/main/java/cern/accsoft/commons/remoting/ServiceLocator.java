/*
 * Static entry point to remote business services. When the class loads, it builds a Spring context
 * from a fixed classpath XML file and takes that context's serverRegistry bean, which every lookup
 * then uses.
 */
package cern.accsoft.commons.remoting;

import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ServiceLocator {

    /**
     * Created during class initialisation, so a missing XML file or bean makes the first use of
     * this class fail with an initialisation error.
     */
    private static ApplicationContext applicationContext = new ClassPathXmlApplicationContext(
            new String[] {"cern/accdm/timeseries/access/client/service/remoteApplicationContext.xml"});

    private static ServerRegistry serverRegistry;

    static {
        serverRegistry = ServiceLocator.applicationContext.getBean(
                "serverRegistry",
                ServerRegistry.class);
    }

    public static <T extends BusinessService> T getService(Class<T> serviceInterface) {
        return getServiceFromName(serviceInterface);
    }

    public static <T extends BusinessService> List<T> getAllServices(Class<T> clazz) {
        return serverRegistry.getAllServices(clazz);
    }

    /*
     * this method asks the local serverRegistry to locate a server for the interface
     */
    private static <T extends BusinessService> T getServiceFromName(Class<T> interfaceClass) {
        return serverRegistry.getServiceFor(interfaceClass);
    }

}
