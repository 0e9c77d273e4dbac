package cern.accsoft.commons.tracing.util;

import cern.accsoft.commons.tracing.TracingConstants;
import cern.accsoft.commons.util.jmx.MBeanRegistry;

import javax.management.ObjectName;

/**
 * Registers the tracing MBeans in the platform MBean server under {@link TracingConstants#JMX_OBJECT_NAME_PREFIX},
 * through {@link MBeanRegistry}. It is called from within the tracer, so it logs failures and never throws. A bean
 * registered under a name in use replaces the former one.
 */
public final class JMXUtils {

	private JMXUtils() {
	}

	/**
	 * @param type the type key of the object name, or null for none
	 */
	public static void registerMBean(final Object mbean, final String type, final String name) {
		MBeanRegistry.get().registerMBean(getObjectName(type, name), mbean, null);
	}

	public static void unRegisterMBean(final String type, final String name) {
		MBeanRegistry.get().unregisterMBean(getObjectName(type, name), null);
	}

	private static String getObjectName(final String type, final String name) {
		return TracingConstants.JMX_OBJECT_NAME_PREFIX + (type == null ? "" : "type=" + value(type) + ",") + "name="
				+ value(name);
	}

	/** Values with characters an object name does not take unquoted are quoted. */
	private static String value(final String value) {
		String v = String.valueOf(value);
		return v.isEmpty() || v.matches(".*[,=:\"*?\\\\\n].*") ? ObjectName.quote(v) : v;
	}
}
