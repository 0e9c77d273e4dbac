/*
 * Fetches a service's configuration from the directory through DirectoryLocator and has three
 * outcomes. It returns null when lookup is disabled. It returns the converted properties when the
 * server entry has a location. Otherwise, including on any exception, it returns an empty array.
 */
package cern.japc.directory.client;

import cern.cmw.directory.client.ServerInfo;
import cern.japc.directory.client.spi.ServerInfoUtil;
import cern.japc.spi.factory.ServiceConfigLookup;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks up the configuration properties of a service in the directory. The lookup can be disabled with the system
 * property {@link #SYSPROP_JAPC_CCDB_SERVICE_CONFIG_LOOKUP_DISABLED}.
 */
public class CcdbServiceConfigLookup implements ServiceConfigLookup {

    public static final String SYSPROP_JAPC_CCDB_SERVICE_CONFIG_LOOKUP_DISABLED =
            "japc.ccdb.service.config.lookup.disabled";

    /**
     * Read once when the class loads, and any value (even an empty one) disables lookup. Setting
     * the property later has no effect.
     */
    private static final boolean lookupDisabled = System.getProperty(
            SYSPROP_JAPC_CCDB_SERVICE_CONFIG_LOOKUP_DISABLED) != null;

    private static final Logger log = LoggerFactory.getLogger(CcdbServiceConfigLookup.class);
    /**
     * One shared empty array marks "looked up, nothing found", distinct from null for "lookup
     * disabled".
     */
    private static final Properties[] NO_CONFIG = new Properties[0];

    @Override
    public Properties[] getConfig(String serviceName) {
        if (lookupDisabled) {
            return null;
        }
        try {
            ServerInfo serverInfo = DirectoryLocator.get().getServerInfo(serviceName);
            // A null location is treated as the service not being registered.
            if (serverInfo.getLocation() != null) {
                return ServerInfoUtil.getProperties(serverInfo);
            }
            if (log.isDebugEnabled()) {
                log.debug("No configuration found for the service '" + serviceName + "'");
            }
        } catch (Exception e) {
            // The failure is logged and swallowed, so the caller receives NO_CONFIG.
            log.warn(e.getMessage(), e);
        }

        return NO_CONFIG;
    }
}
