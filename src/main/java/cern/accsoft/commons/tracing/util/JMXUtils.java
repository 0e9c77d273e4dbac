package cern.accsoft.commons.tracing.util;

import cern.accsoft.commons.tracing.TracingConstants;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Registers the tracing MBeans in the platform MBean server under {@link TracingConstants#JMX_OBJECT_NAME_PREFIX}.
 * It is called from within the tracer, so it logs failures and never throws. A bean registered under a name in use
 * replaces the former one.
 */
public final class JMXUtils {

	private static final Log LOGGER = LogFactory.getLog(JMXUtils.class);

	private JMXUtils() {
	}

	/**
	 * @param type the type key of the object name, or null for none
	 */
	public static synchronized void registerMBean(final Object mbean, final String type, final String name) {
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName objectName = getObjectName(type, name);
			if (server.isRegistered(objectName)) {
				server.unregisterMBean(objectName);
			}
			server.registerMBean(mbean, objectName);
		} catch (Exception e) {
			LOGGER.error("Cannot register MBean type=" + type + ",name=" + name + ": " + e.getMessage());
		}
	}

	public static synchronized void unRegisterMBean(final String type, final String name) {
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName objectName = getObjectName(type, name);
			if (server.isRegistered(objectName)) {
				server.unregisterMBean(objectName);
			}
		} catch (Exception e) {
			LOGGER.error("Cannot unregister MBean type=" + type + ",name=" + name + ": " + e.getMessage());
		}
	}

	private static ObjectName getObjectName(final String type, final String name) throws Exception {
		return new ObjectName(TracingConstants.JMX_OBJECT_NAME_PREFIX + (type == null ? "" : "type=" + value(type) + ",")
				+ "name=" + value(name));
	}

	/** Values with characters an object name does not take unquoted are quoted. */
	private static String value(final String value) {
		String v = String.valueOf(value);
		return v.isEmpty() || v.matches(".*[,=:\"*?\\\\\n].*") ? ObjectName.quote(v) : v;
	}
}
