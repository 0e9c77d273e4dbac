package cern.japc.directory.client.spi;

import cern.cmw.directory.client.ServerInfo;

import java.util.Properties;

/**
 * Turns a server entry of the directory into configuration properties and back. The server name is held under
 * {@link #SERVICE_NAME}, its location under {@link #LOCATION} and its domain under {@link #DOMAIN}; all other
 * properties are the server's attributes.
 */
public final class ServerInfoUtil {
    public static final String SERVICE_NAME = "serviceName";
    public static final String LOCATION = "location";
    public static final String DOMAIN = "domain";

    private ServerInfoUtil() {
    }

    /**
     * @return one Properties holding the server's name, location, domain and attributes
     */
    public static Properties[] getProperties(ServerInfo serverInfo) {
        Properties props = new Properties();
        props.putAll(serverInfo.getAttributes());
        props.setProperty(SERVICE_NAME, serverInfo.getName());
        if (serverInfo.getLocation() != null) {
            props.setProperty(LOCATION, serverInfo.getLocation());
        }
        if (serverInfo.getDomain() != null) {
            props.setProperty(DOMAIN, serverInfo.getDomain().name());
        }
        return new Properties[]{props};
    }

    /**
     * @param properties the server's properties; where several hold the same key, the last one wins
     * @return the server they describe
     */
    public static ServerInfo getServerInfo(Properties[] properties) {
        Properties attributes = new Properties();
        for (Properties props : properties) {
            for (String key : props.stringPropertyNames()) {
                attributes.setProperty(key, props.getProperty(key));
            }
        }
        String domain = (String) attributes.remove(DOMAIN);
        return new ServerInfo((String) attributes.remove(SERVICE_NAME), (String) attributes.remove(LOCATION),
                domain == null ? null : ServerInfo.Domain.valueOf(domain), attributes);
    }
}
