/*
 * Builds a list of RMI proxy factory beans whose names the configured ServiceBeansProvider
 * supplies, fetching each one from the owning Spring bean factory. Spring injects the bean
 * factory, and the provider must be set before getObject is called.
 */
package cern.accsoft.commons.remoting;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;
import org.springframework.util.CollectionUtils;

/**
 * A factory bean that lookups remote RMI-based services basing on (client-side)configuration specific {@link ServiceBeansProvider}.
 */
public class RemoteServiceLookupBeanFactory implements FactoryBean<List<RmiProxyFactoryBean>>, BeanFactoryAware {

    private BeanFactory factory;

    private ServiceBeansProvider beansProvider;

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.factory = beanFactory;
    }

    @Override
    public List<RmiProxyFactoryBean> getObject() throws Exception {
        List<String> beanNames = this.beansProvider.getBeanNames();
        if (CollectionUtils.isEmpty(beanNames)) {
            // A null or empty name list yields an empty list rather than an error.
            return new ArrayList<RmiProxyFactoryBean>(0);
        }

        List<RmiProxyFactoryBean> ret = new ArrayList<RmiProxyFactoryBean>(beanNames.size());
        for (String beanName : beanNames) {
            // The '&' prefix asks Spring for the factory bean itself rather than the proxy it
            // produces, so callers can still reset its service URL.
            ret.add(this.factory.getBean("&" + beanName, RmiProxyFactoryBean.class));
        }

        return ret;
    }

    @Override
    public Class<?> getObjectType() {
        return List.class;
    }

    @Override
    public boolean isSingleton() {
        // Not a singleton, so each request runs getObject again and uses the provider's current
        // names.
        return false;
    }

    public void setBeansProvider(ServiceBeansProvider beansProvider) {
        this.beansProvider = beansProvider;
    }

}
