// Stand-in for the directory service client (CMW directory): a server (service) entry of the directory.
package cern.cmw.directory.client;

import java.util.Properties;

/**
 * A server as the directory knows it: its name, its location (null when it is not bound), its domain and its other
 * attributes.
 */
public class ServerInfo {

    /**
     * The kind of server.
     */
    public enum Domain {
        RDA3, RDA, JAPC, SNMP, RMI
    }

    private final String name;
    private final String location;
    private final Domain domain;
    private final Properties attributes;

    public ServerInfo(String name, String location, Domain domain, Properties attributes) {
        this.name = name;
        this.location = location;
        this.domain = domain;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public Domain getDomain() {
        return domain;
    }

    public Properties getAttributes() {
        return attributes;
    }
}
