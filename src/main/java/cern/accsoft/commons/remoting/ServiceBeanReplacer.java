package cern.accsoft.commons.remoting;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.MethodReplacer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;
import org.springframework.remoting.support.RemoteInvocationFactory;

/**
 * Normally, the bean names which will be found in outer context will be hard-coded. As a result there might be a
 * problem to share the XML configuration, if the bean names in the server side are different, which might be a usual
 * case. So, to make the XML configuration project independent, an additional factory bean is provided, that can
 * lookup remote services dynamically at run-time. The factory bean is {@link RemoteServiceLookupBeanFactory}.
 */
public abstract class ServiceBeanReplacer implements MethodReplacer, ApplicationContextAware {

    private static final String INVOCATION_FACTORY_BEAN_NAME = "invocationFactory";

    private RemoteInvocationFactory invocationFactory;

    private ApplicationContext context;

    public abstract ServiceRegistry getServiceRegistry();

    @SuppressWarnings("unchecked")
    @Override
    public Object reimplement(Object target, Method method, Object[] args) throws Throwable {
        // The replaced method's first argument is the server base URL.
        String url = (String) args[0];

        List<RmiProxyFactoryBean> rawServices = getServiceRegistry().getRawServices();

        List<BusinessServiceDescriptor> ret = new ArrayList<>(rawServices.size());

        for (RmiProxyFactoryBean proxy : rawServices) {

            // One slash is always placed between base URL and name: both base and base/ give
            // base/FooService-rmiinvoker for interface FooService.
            proxy.setServiceUrl(url + (url.endsWith("/")?"":"/")
                    + proxy.getServiceInterface().getSimpleName() + "-rmiinvoker");
            // Without an invocationFactory bean the proxy keeps its current remote invocation
            // factory.
            if (this.getInvocationFactory() != null) {
                proxy.setRemoteInvocationFactory(this.invocationFactory);
            }
            // Must follow the setters so the proxy is rebuilt with the new URL and invocation
            // factory before getObject is called.
            proxy.afterPropertiesSet();

            BusinessService service = (BusinessService) proxy.getObject();
            ret.add(new BusinessServiceDescriptor(service, proxy.getServiceInterface()));
        }

        return ret;
    }

    private RemoteInvocationFactory getInvocationFactory() {
        // Cached once found; if the context has no such bean, it is looked up again on every call.
        if (this.invocationFactory != null) {
            return this.invocationFactory;
        }

        if (this.context.containsBean(INVOCATION_FACTORY_BEAN_NAME)) {
            this.invocationFactory = this.context.getBean(INVOCATION_FACTORY_BEAN_NAME,
                    RemoteInvocationFactory.class);
        }

        return this.invocationFactory;
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        this.context = context;
    }
}
