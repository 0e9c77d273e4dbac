/*
 * Writes service entries to the directory. bind refuses a service that already has a location, and
 * update refuses one that has none. Both then pass a ServerInfo to the directory's bind call.
 */
package cern.japc.directory.client;

import cern.cmw.directory.client.ServerInfo;
import cern.cmw.directory.client.exception.DirectoryException;
import cern.cmw.directory.client.exception.OperationFailedException;
import cern.japc.directory.client.spi.ServerInfoUtil;

import java.util.Properties;

/**
 * Binds services in the directory or updates existing bindings.
 */
public class ServiceBinder {
    public static void main(String[] args) throws Exception
    {
        System.out.println("Done!");
    }

    public static void bind(Properties props) throws OperationFailedException, DirectoryException {
        // The name for the existence check comes from the "serviceName" property. The whole
        // Properties object is then converted into the ServerInfo.
        String serviceName = props.getProperty("serviceName");
        // check if exists
        if (DirectoryLocator.get().getServerInfo(serviceName).getLocation() != null) {
            throw new IllegalArgumentException("Service already exists. Please use update() !");
        }
        DirectoryLocator.get().bind(ServerInfoUtil.getServerInfo(new Properties[]{props}));
    }

    public static void update(ServerInfo updated) throws OperationFailedException, DirectoryException {
        // check if exists
        if (DirectoryLocator.get().getServerInfo(updated.getName()).getLocation() == null) {
            throw new IllegalArgumentException("Service does not exist. Please use bind() !");
        }
        // The same directory bind call is used for an update once the entry is known to exist.
        DirectoryLocator.get().bind(updated);
    }
}
