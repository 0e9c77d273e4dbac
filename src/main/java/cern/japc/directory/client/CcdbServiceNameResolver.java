package cern.japc.directory.client;

import cern.cmw.directory.client.DeviceInfo;
import cern.cmw.directory.client.ServerInfo;
import cern.cmw.directory.client.exception.DirectoryException;
import cern.japc.ParameterDescriptor;
import cern.japc.Parameters;
import cern.japc.factory.ServiceNameResolver;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves the Java client service name for a given CMW parameter, by looking up the device in the CCDB and reading
 * the domain of its hosting server.
 *
 * @see DirectoryLocator
 */
public class CcdbServiceNameResolver implements ServiceNameResolver {
    private static final Logger log = LoggerFactory.getLogger(CcdbServiceNameResolver.class);

    private static final List<ServerInfo.Domain> DOMAIN_LIST = new ArrayList<>();

    // Domains looked up for a device; JAPC servers are addressed by their own server name,
    // all other domains by one generic service per domain
    static {
        DOMAIN_LIST.add(ServerInfo.Domain.RDA3);
        DOMAIN_LIST.add(ServerInfo.Domain.RDA);
        DOMAIN_LIST.add(ServerInfo.Domain.JAPC);
        DOMAIN_LIST.add(ServerInfo.Domain.SNMP);
        DOMAIN_LIST.add(ServerInfo.Domain.RMI);
    }

    public static final String SYSPROP_JAPC_CCDB_SERVICE_NAME_RESOLVER_DISABLED =
            "japc.ccdb.service.name.resolver.disabled";
    /**
     * Read once, at class load. Presence alone disables the resolver, whatever the value.
     */
    private static final boolean resolverDisabled = System.getProperty(
            SYSPROP_JAPC_CCDB_SERVICE_NAME_RESOLVER_DISABLED) != null;

    /**
     * Resolves the Java client service name for a given CMW parameter (rda3, rda, snmp, rmi, or the server name for
     * JAPC).
     *
     * @param parameterName       the parameter name
     * @param parameterDescriptor the parameter descriptor with attributes
     * @return the JAPC transport service name that should be used for the parameter, or NULL if none was found
     */
    @Override
    public String getServiceName(String parameterName, ParameterDescriptor parameterDescriptor) {
        if (resolverDisabled) {
            return null;
        }
        // Only the device part of the parameter name is looked up; the property part plays no role
        // in choosing the service.
        String deviceName = Parameters.extractDeviceName(parameterName);
        try {
            DeviceInfo deviceInfo = DirectoryLocator.get().getDeviceInfo(deviceName, DOMAIN_LIST);
            ServerInfo serverInfo;
            try {
                // A device without server information is an expected case: it is logged at debug
                // level only and yields null.
                serverInfo = deviceInfo.getServerInfo();
            } catch (DirectoryException exc) {
                log.debug(exc.getMessage(), exc);
                return null; // no server information available for the device
            }
            // A JAPC server is addressed by its own server name, while every other domain maps to
            // one fixed lowercase service name. If the domain is null, the switch throws
            // NullPointerException, which the outer catch turns into a logged null result.
            switch (serverInfo.getDomain()) {
                case RDA3:
                    return "rda3";
                case JAPC:
                    return serverInfo.getName();
                case RDA:
                    return "rda";
                case RMI:
                    return "rmi";
                case SNMP:
                    return "snmp";
                // A domain outside the list falls out of the switch to the final return null.
                default:
                    log.debug("Parameter '{}', device '{}' --> server '{}' has unknown domain: '{}'", parameterName,
                            deviceName, serverInfo.getName(), serverInfo.getDomain());
            }
        } catch (Exception exception) {
            // Any other failure, including a failure of the directory lookup itself, is logged as
            // a warning and yields null instead of propagating.
            log.warn(exception.getMessage(), exception);
            return null;
        }
        return null;
    }

}
