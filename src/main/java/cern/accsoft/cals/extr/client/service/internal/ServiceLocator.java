/*
 * Starts a Spring context from a classpath XML file on first use and hands out business services
 * from its server registry. getService wraps the registry's service in a dynamic proxy. Before
 * every call, the proxy's handler stores the caller's RequestInfo in the context's
 * requestInfoHolder bean, then forwards the call and unwraps InvocationTargetException, so callers
 * see the service's own exception. The context and registry are static and shared by every caller.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.ContextHolder;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.client.service.RequestInfoHolder;
import cern.accsoft.commons.remoting.BusinessService;
import cern.accsoft.commons.remoting.ServerRegistry;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class ServiceLocator {

  private static ApplicationContext applicationContext;

  private static ServerRegistry serverRegistry;

  private ServiceLocator() {
  }

  /**
   * Creates {@link BusinessService}s.
   */
  public static <T extends BusinessService> T getService(Class<T> clazz, RequestInfo info) {
    // The registry's service is fetched once per getService call, and every method of the
    // requested interface goes through ServiceHandler.
    initializeContextIfNeeded();
    final T service = serverRegistry.getServiceFor(clazz);
    return (T)Proxy.newProxyInstance(service.getClass().getClassLoader(), 
        new Class<?>[]{clazz}, new ServiceHandler(info, service));
  }

  static <T extends BusinessService> List<T> getAllServices(Class<T> clazz) {
    // Unlike getService, this returns the registry's services without the RequestInfo proxy.
    initializeContextIfNeeded();
    return serverRegistry.getAllServices(clazz);
  }
  
  /**
   * Synchronized so that concurrent first calls start the context only once.
   */
  private static synchronized void initializeContextIfNeeded() {
    if (applicationContext == null) {
      initialize();
    }
  }
  
  private static void initialize() {
      // A value already set by the caller is kept; otherwise a default file name is set before the
      // context is built.
      if (System.getProperty("logging.server.properties") == null) {
          System.setProperty("logging.server.properties", "logging-pro-server.properties");
      }

      applicationContext = new ClassPathXmlApplicationContext("classpath:resources/remoteApplicationContext.xml");
      
      serverRegistry = applicationContext.getBean("serverRegistry", ServerRegistry.class);
      // The context is also published to ContextHolder.
      ContextHolder.setContext(applicationContext);
  }
  
  
  private static final class ServiceHandler implements InvocationHandler {

    private final RequestInfo info;
    private final Object delegate;

    public ServiceHandler(RequestInfo requestConfig, Object invoker) {
      this.info = requestConfig;
      this.delegate = invoker;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      try {
        // The holder bean is fetched from the context and given this proxy's RequestInfo on every
        // call, replacing whatever the previous call stored.
        updateRequestConfig();
        return  method.invoke(delegate, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }

    void updateRequestConfig() {
      getRequestHolder().setRequestInfo(info);
    }

    private RequestInfoHolder getRequestHolder() {
      return applicationContext.getBean("requestInfoHolder", RequestInfoHolder.class);
    }
  }
}
