/*
 * Routes the MBeans that Spring's exporter registers through a shared MBeanRegistry rather than
 * straight into the platform MBeanServer. setServer wraps the platform server in a dynamic proxy
 * that diverts matching register and unregister calls to the registry and forwards every other
 * call to the real server. getObjectName also passes each name the parent builds through the
 * registry.
 */
package cern.accsoft.commons.util.jmx.spring;

import cern.accsoft.commons.util.jmx.MBeanRegistry;

import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.springframework.jmx.export.MBeanExporter;
import org.springframework.jmx.support.JmxUtils;

/**
 * <p>
 * MBeanExporter that registers all exported beans in a common MBeanRegistry.
 * </p>
 * 
 * @see MBeanRegistry
 */
public class ApplicationMBeanExporter extends MBeanExporter {

    private final MBeanRegistry beanRegistry;

    public ApplicationMBeanExporter() {
        super();

        // setServer runs before beanRegistry is assigned. This works because the proxy's handler
        // reads the field only when a call arrives, not when the proxy is built.
        this.setServer(JmxUtils.locateMBeanServer());
        this.beanRegistry = MBeanRegistry.get();
    }

    @Override
    protected ObjectName getObjectName(final Object bean, final String beanName) throws MalformedObjectNameException {
        // Spring's default name is turned into a string and handed to the registry, which builds
        // the ObjectName that is actually used.
        String name = super.getObjectName(bean, beanName).toString();
        return this.beanRegistry.createObjectName(name);
    }

    @Override
    public void setServer(final MBeanServer server) {
        // The given server is ignored; the platform MBeanServer is always used and wrapped in a proxy.
        this.server = ManagementFactory.getPlatformMBeanServer();

        // The order matters. this.server is set first, so getServer() returns the raw platform
        // server as the proxy target. super.setServer then replaces it with the proxy, so the
        // handler never forwards to itself.
        Object proxiedServer =
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MBeanServer.class}, createHandler(getServer()));
        super.setServer((MBeanServer) proxiedServer);
    }

    private InvocationHandler createHandler(final MBeanServer target) {
        return new InvocationHandler() {
            @Override
            public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
                String methodName = method.getName();

                // A call is diverted only when the bean is non-null and the name is an ObjectName;
                // any other call falls through to the real server. The registry receives the name
                // as a string, and its result becomes the result of the call.
                if ("registerMBean".equals(methodName) && args.length == 2 && args[0] != null && args[1] instanceof ObjectName) {
                    Object bean = args[0];
                    String beanName = String.valueOf(args[1]);
                    return ApplicationMBeanExporter.this.beanRegistry.registerMBean(beanName, bean, null);
                }

                if ("unregisterMBean".equals(methodName) && args.length == 1 && args[0] instanceof ObjectName) {
                    String beanName = String.valueOf(args[0]);

                    ApplicationMBeanExporter.this.beanRegistry.unregisterMBean(beanName, null);
                    return null;
                }

                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // The server's own exception, e.g. InstanceNotFoundException, as the caller expects it.
                    throw e.getTargetException();
                }
            }
        };
    }
}
