package cern.accsoft.commons.remoting;

import java.util.List;

/**
 * {@link ServiceBeansProvider} holding the bean names it is given.
 */
public class ListServiceBeansProvider implements ServiceBeansProvider {

    private List<String> beanNames;

    @Override
    public List<String> getBeanNames() {
        return beanNames;
    }

    public void setBeanNames(List<String> beanNames) {
        this.beanNames = beanNames;
    }
}
