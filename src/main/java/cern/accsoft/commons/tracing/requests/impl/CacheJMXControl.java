package cern.accsoft.commons.tracing.requests.impl;

import cern.accsoft.commons.tracing.requests.ClientRequestInfoCollector;
import cern.accsoft.commons.tracing.util.JMXUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * This is a controller class which is used to manage (only!) addition/removal of {@link ClientRequestInfoCollector}s
 * to JMX.
 * <p/>
 * <p/>
 * Only two events can be caught:
 * <ul>
 * <li>When a new collector has been added to the cache</li>
 * <li>When a collector has been removed from the cache (cache cleanup or explicit remove)</li>
 * </ul>
 * <p/>
 * The MBean type and name depend on which of application, user and location the collector has:
 * <ul>
 * <li>No application, user or location: type "requests", name "Domain"</li>
 * <li>Only an application app1: type "requests.applications", name "app1"</li>
 * <li>Application app1 and user usr1: type "requests.applications.app1.users", name "usr1"</li>
 * <li>Application app1, user usr1 and location loc1: type "requests.applications.app1.users.usr1.locations", name
 * "loc1"</li>
 * </ul>
 */
public class CacheJMXControl implements PropertyChangeListener {

    /** logger */
    private static final Log LOGGER = LogFactory.getLog(CacheJMXControl.class);

    /** serial id */
    private static final long serialVersionUID = -7328296119869834714L;

    /**
     * A null collector is ignored.
     */
    private static void registerCollector(ClientRequestInfoCollector requests) {
        if (requests != null) {
            JMXUtils.registerMBean(requests, getMBeanType(requests), getMBeanName(requests));
        }
    }

    private static void unregisterCollector(ClientRequestInfoCollector requests) {
        if (requests != null) {
            JMXUtils.unRegisterMBean(getMBeanType(requests), getMBeanName(requests));
        }
    }

    /**
     * Returns null for a null collector, and for name combinations not listed here, such as a user
     * without an application.
     */
    private static String getMBeanType(ClientRequestInfoCollector requests) {
        if (requests == null) {
            return null;
        }
        String applicationName = requests.getApplicationName();
        String userName = requests.getUserName();
        String locationName = requests.getLocationName();
        String mbeanType = null;

        // Only the Domain collector, created with all names null, maps to the top level.
        if (applicationName == null && userName == null && locationName == null) {
            // Top level Mbean
            return "requests";
        } else if ((applicationName != null && userName == null && locationName == null)) {
            mbeanType = "requests.applications";
        } else if ((applicationName != null && userName != null && locationName == null)) {
            mbeanType = "requests.applications." + applicationName + ".users";
        } else if ((applicationName != null && userName != null && locationName != null)) {
            mbeanType = "requests.applications." + applicationName + ".users." + userName + ".locations";
        }

        return mbeanType;
    }

    /**
     * The name is the most specific non-null part, matching the type chosen in getMBeanType.
     */
    private static String getMBeanName(ClientRequestInfoCollector requests) {
        if (requests == null) {
            return null;
        }
        String applicationName = requests.getApplicationName();
        String userName = requests.getUserName();
        String locationName = requests.getLocationName();
        String mbeanName = null;

        if (applicationName == null && userName == null && locationName == null) {
            return "Domain";
        } else if ((applicationName != null && userName == null && locationName == null)) {
            mbeanName = applicationName;
        } else if ((applicationName != null && userName != null && locationName == null)) {
            mbeanName = userName;
        } else if ((applicationName != null && userName != null && locationName != null)) {
            mbeanName = locationName;
        }

        return mbeanName;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals(ClientRequestInfoCollectorCacheImpl.NEW_COLLECTOR)) {
            // New Collector added, check if an old one has to be unregistered
            ClientRequestInfoCollector oldCollector = (ClientRequestInfoCollector) event.getOldValue();
            // The cache always fires NEW with a null old value, so this branch runs only for other
            // event sources. Unregistering first frees the type and name the new collector needs,
            // since both share application, user and location.
            if (oldCollector != null) {
                // Should never happen. An older collector has been identified for unregistration. This means
                // 2 collectors with the same clientApplication-clientUser-clientLocation combination, and this
                // cannot happen. Send a warning
                unregisterCollector(oldCollector);
                LOGGER.warn("An old collector " + oldCollector
                        + " has been identified for unregistration. "
                        + "This should never happen! "
                        + "Check if somewhere in the code you are putting the collector more than "
                        + "one time in the cache.");
            }
            // The new value is the collector just put into the cache.
            ClientRequestInfoCollector newCollector = (ClientRequestInfoCollector) event.getNewValue();
            if (newCollector != null) {
                // Add new collector to JMX
                registerCollector(newCollector);
            } else {
                LOGGER.warn("The new collector is null!");
            }
        } else if (event.getPropertyName().equals(ClientRequestInfoCollectorCacheImpl.EXPIRED_COLLECTOR)) {
            // The collector has been removed from the cache: remove from JMX
            ClientRequestInfoCollector expiredCollector = (ClientRequestInfoCollector) event.getNewValue();
            // Removing an absent key still fires EXPIRED, with null as the value. This only logs a
            // warning.
            if (expiredCollector != null) {
                unregisterCollector(expiredCollector);
            } else {
                LOGGER.warn("The expired collector is null!");
            }
        } else {
            // Other property names are logged and otherwise ignored.
            LOGGER.error("Property " + event.getPropertyName() + " is not recognized");
        }
    }
}
