/*
 * Builds, as a Spring factory bean, a new list of RMI proxy factory beans looked up by name in the
 * bean factory that owns this one. The names come from the injected provider, and each is fetched
 * with the "&" prefix, so the list holds the factory beans rather than the proxies they produce.
 * Both the bean factory and the provider must be set before getObject is called.
 */
package cern.accsoft.commons.cluster.rmi;

import cern.accsoft.commons.remoting.ServiceBeansProvider;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;
import org.springframework.util.CollectionUtils;

public class RemoteServiceLookupBeanFactory implements FactoryBean<List<RmiProxyFactoryBean>>, BeanFactoryAware {

    private BeanFactory factory;

    private ServiceBeansProvider beansProvider;

    @Override
    public void setBeanFactory(final BeanFactory beanFactory) throws BeansException {
        this.factory = beanFactory;
    }

    @Override
    public List<RmiProxyFactoryBean> getObject() throws Exception {
        List<String> beanNames = this.beansProvider.getBeanNames();

        if (CollectionUtils.isEmpty(beanNames)) {
            // A null or empty name list gives an empty list without touching the bean factory.
            return new ArrayList<RmiProxyFactoryBean>(0);
        }

        List<RmiProxyFactoryBean> ret = new ArrayList<RmiProxyFactoryBean>(beanNames.size());
        for (String beanName : beanNames) {
            /*
             * The "&" prefix makes the factory return the factory bean itself, not the proxy object
             */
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
        // The container calls getObject on each request, so the provider's names are read again
        // every time.
        return false;
    }

    /**
     * @param beansProvider the beansProvider to set
     */
    public void setBeansProvider(ServiceBeansProvider beansProvider) {
        this.beansProvider = beansProvider;
    }
}
