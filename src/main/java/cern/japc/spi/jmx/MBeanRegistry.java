package cern.japc.spi.jmx;

import org.slf4j.Logger;

/**
 * Registers JAPC beans in the platform MBean server, through the commons
 * {@link cern.accsoft.commons.util.jmx.MBeanRegistry}.
 */
public final class MBeanRegistry {

    private static final MBeanRegistry INSTANCE = new MBeanRegistry();

    private MBeanRegistry() {
    }

    public static MBeanRegistry get() {
        return INSTANCE;
    }

    /**
     * Registers the bean under the object name, replacing any bean registered there; a failure is logged to
     * <code>log</code>.
     */
    public void registerMBean(String objectName, Object bean, Logger log) {
        cern.accsoft.commons.util.jmx.MBeanRegistry.get().registerMBean(objectName, bean, log);
    }
}
