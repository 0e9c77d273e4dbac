package cern.japc.directory.client;

import cern.cmw.directory.client.DeviceInfo;
import cern.cmw.directory.client.LocalDirectory;
import cern.cmw.directory.client.ServerInfo;
import cern.cmw.directory.client.exception.DirectoryException;
import cern.cmw.directory.client.exception.OperationFailedException;

import java.util.List;

/**
 * Gives access to the directory: looks up servers and the servers of devices, and binds servers. One instance is
 * shared by the whole application.
 */
public class DirectoryLocator {
    private static DirectoryLocator instance;

    private final LocalDirectory directory;

    private DirectoryLocator(LocalDirectory directory) {
        this.directory = directory;
    }

    /**
     * @return the shared instance, connected to the directory at the first call
     */
    public static synchronized DirectoryLocator get() throws DirectoryException {
        if (instance == null) {
            instance = new DirectoryLocator(new LocalDirectory());
        }
        return instance;
    }

    /**
     * @param serverName the server (service) name
     * @return the server as the directory knows it; its location is null when it is not bound
     */
    public ServerInfo getServerInfo(String serverName) throws DirectoryException {
        return directory.getServerInfo(serverName);
    }

    /**
     * @param deviceName the device name
     * @param domains    the domains of the servers to consider
     * @return the device with the server of one of these domains that serves it
     */
    public DeviceInfo getDeviceInfo(String deviceName, List<ServerInfo.Domain> domains) throws DirectoryException {
        return directory.getDeviceInfo(deviceName, domains);
    }

    /**
     * Binds the server, or replaces its binding.
     */
    public void bind(ServerInfo serverInfo) throws OperationFailedException, DirectoryException {
        directory.bind(serverInfo);
    }
}
