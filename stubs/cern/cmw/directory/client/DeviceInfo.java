// Stand-in for the directory service client (CMW directory): a device entry and the server that serves it.
package cern.cmw.directory.client;

import cern.cmw.directory.client.exception.DirectoryException;

/**
 * A device and the server that serves it, if any.
 */
public class DeviceInfo {
    private final String name;
    private final ServerInfo serverInfo;

    public DeviceInfo(String name, ServerInfo serverInfo) {
        this.name = name;
        this.serverInfo = serverInfo;
    }

    public ServerInfo getServerInfo() throws DirectoryException {
        if (serverInfo == null) {
            throw new DirectoryException("No server found for the device '" + name + "'");
        }
        return serverInfo;
    }
}
