package cern.accsoft.commons.util.jmx;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers MBeans in the platform MBean server. A bean registered under a name already in use replaces the former
 * one. Failures are logged, not thrown.
 */
public final class MBeanRegistry {

    private static final Logger LOG = LoggerFactory.getLogger(MBeanRegistry.class);

    private static final MBeanRegistry INSTANCE = new MBeanRegistry();

    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    private MBeanRegistry() {
    }

    public static MBeanRegistry get() {
        return INSTANCE;
    }

    public ObjectName createObjectName(String name) throws MalformedObjectNameException {
        return ObjectName.getInstance(name);
    }

    /**
     * @param log the logger for failures; null for this class's own
     * @return the registered instance, or null if the registration failed
     */
    public ObjectInstance registerMBean(String name, Object bean, Logger log) {
        try {
            ObjectName objectName = createObjectName(name);
            synchronized (this) {
                if (server.isRegistered(objectName)) {
                    server.unregisterMBean(objectName);
                }
                return server.registerMBean(bean, objectName);
            }
        } catch (Exception e) {
            (log == null ? LOG : log).warn("Cannot register MBean " + name, e);
            return null;
        }
    }

    public void unregisterMBean(String name, Logger log) {
        try {
            ObjectName objectName = createObjectName(name);
            synchronized (this) {
                if (server.isRegistered(objectName)) {
                    server.unregisterMBean(objectName);
                }
            }
        } catch (Exception e) {
            (log == null ? LOG : log).warn("Cannot unregister MBean " + name, e);
        }
    }
}
