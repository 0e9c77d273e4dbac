/*
 * Reimplements a Spring-replaced method: given a base RMI URL as its first argument, it points
 * each raw proxy from the subclass's service registry at that host and returns one descriptor per
 * proxy. Each proxy's URL is the base plus the interface's simple name and "-rmiinvoker". If the
 * context holds an "invocationFactory" bean, it is attached before the proxy is initialised. The
 * application context must be set before reimplement runs, because the invocation factory is
 * looked up lazily.
 */
package cern.accsoft.commons.cluster.rmi;

import cern.accsoft.commons.remoting.BusinessService;
import cern.accsoft.commons.remoting.BusinessServiceDescriptor;
import cern.accsoft.commons.remoting.ServiceRegistry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.MethodReplacer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;
import org.springframework.remoting.support.RemoteInvocationFactory;

public abstract class ServiceBeanReplacer implements MethodReplacer, ApplicationContextAware {

    private static final String INVOCATION_FACTORY_BEAN_NAME = "invocationFactory";

    private RemoteInvocationFactory invocationFactory;

    private ApplicationContext context;

    /**
     * This method expects not the full RMI url, but just the host and RMI port, i.e. rmi://rmi-host.example
     *
     * {@inheritDoc}
     */
    @Override
    public Object reimplement(Object target, Method method, Object[] args) throws Throwable {
        String url = (String) args[0];

        @SuppressWarnings("unchecked")
        List<RmiProxyFactoryBean> rawServices = getServiceRegistry().getRawServices();

        List<BusinessServiceDescriptor> ret = new ArrayList<BusinessServiceDescriptor>(rawServices.size());
        for (RmiProxyFactoryBean proxy : rawServices) {
            proxy.setServiceUrl(url + (url.endsWith("/") ? "" : "/") + proxy.getServiceInterface().getSimpleName()
                    + "-rmiinvoker");

            // The getter caches the looked-up bean in the field, which is why the field itself is
            // passed on the next line.
            if (getInvocationFactory() != null) {
                proxy.setRemoteInvocationFactory(this.invocationFactory);
            }

            // This must run after the setters, so that getObject returns a proxy built from the
            // new URL and invocation factory.
            proxy.afterPropertiesSet();

            BusinessService service = (BusinessService) proxy.getObject();

            ret.add(new BusinessServiceDescriptor(service, proxy.getServiceInterface()));
        }
        return ret;
    }

    public abstract ServiceRegistry getServiceRegistry();

    private RemoteInvocationFactory getInvocationFactory() {
        if (this.invocationFactory != null) {
            return this.invocationFactory;
        }
        // When no such bean exists the field stays null, and the lookup is repeated on every call.
        if (this.context.containsBean(INVOCATION_FACTORY_BEAN_NAME)) {
            this.invocationFactory = this.context.getBean(INVOCATION_FACTORY_BEAN_NAME, RemoteInvocationFactory.class);
        }

        return this.invocationFactory;
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        this.context = context;
    }
}
