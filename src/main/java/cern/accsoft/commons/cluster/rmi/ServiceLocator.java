package cern.accsoft.commons.cluster.rmi;

import cern.accsoft.commons.remoting.BusinessService;
import cern.accsoft.commons.remoting.ServerRegistry;

import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * <p>
 * Use this service locator for locating remote services.
 * 
 */
public class ServiceLocator {
	/**
	 * Loaded when the class is initialised; if this fails, every later use of the class throws an
	 * error.
	 */
	private static ApplicationContext applicationContext = new ClassPathXmlApplicationContext(
			new String[] { "cern/accdm/timeseries/access/client/service/remoteApplicationContext.xml" });

	private static ServerRegistry serverRegistry = applicationContext.getBean("serverRegistry", ServerRegistry.class);

	/**
	 * Can be the interface that you are expecting to get to the object. The interface has to be some BusinessService
	 * (not necessarily directly, can also be an Interface extending the BusinessService interface)
	 */
	public static <T extends BusinessService> T getService(Class<T> serviceInterface) {
		// The interface must be a BusinessService or extend it; the registry picks which
		// implementation is returned.
		return getServiceFromName(serviceInterface);
	}

	/**
	 * returns all available implementations of the interface passed as parameter
	 */
	public static <T extends BusinessService> List<T> getAllServices(Class<T> clazz) {
		return serverRegistry.getAllServices(clazz);
	}

	private static <T extends BusinessService> T getServiceFromName(Class<T> interfaceClass) {
		return serverRegistry.getServiceFor(interfaceClass);
	}
}
