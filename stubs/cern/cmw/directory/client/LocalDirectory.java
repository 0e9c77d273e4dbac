// Stand-in for the directory service (CMW directory server): keeps the server bindings in memory or, when the
// system property "cmw.directory.file" names a file, in that properties file so that later runs see them too.
package cern.cmw.directory.client;

import cern.cmw.directory.client.exception.DirectoryException;
import cern.cmw.directory.client.exception.OperationFailedException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The directory: servers by name. A server serves the devices named, comma-separated, in its attribute
 * {@link #DEVICES}. In the file, each server entry is stored as {@code <server>/location}, {@code <server>/domain}
 * and {@code <server>/<attribute>}.
 */
public class LocalDirectory {
    public static final String SYSPROP_FILE = "cmw.directory.file";
    public static final String DEVICES = "devices";

    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Path file;

    public LocalDirectory() throws DirectoryException {
        String fileName = System.getProperty(SYSPROP_FILE);
        file = fileName == null ? null : Path.of(fileName);
        if (file != null && Files.exists(file)) {
            load();
        }
    }

    /**
     * @return the server of that name; a server that is not bound has a null location
     */
    public synchronized ServerInfo getServerInfo(String name) {
        ServerInfo serverInfo = servers.get(name);
        return serverInfo != null ? serverInfo : new ServerInfo(name, null, null, new Properties());
    }

    /**
     * Binds the server, replacing any binding of the same name.
     */
    public synchronized void bind(ServerInfo serverInfo) throws OperationFailedException, DirectoryException {
        if (serverInfo.getName() == null || serverInfo.getLocation() == null) {
            throw new OperationFailedException("A server needs a name and a location to be bound");
        }
        servers.put(serverInfo.getName(), serverInfo);
        if (file != null) {
            save();
        }
    }

    /**
     * @return the device with the first server of one of the domains that serves it (none if no server does)
     */
    public synchronized DeviceInfo getDeviceInfo(String device, List<ServerInfo.Domain> domains) {
        for (ServerInfo serverInfo : servers.values()) {
            String devices = serverInfo.getAttributes().getProperty(DEVICES, "");
            if (domains.contains(serverInfo.getDomain()) && Arrays.asList(devices.split("\\s*,\\s*")).contains(device)) {
                return new DeviceInfo(device, serverInfo);
            }
        }
        return new DeviceInfo(device, null);
    }

    private void load() throws DirectoryException {
        Properties stored = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            stored.load(reader);
        } catch (IOException e) {
            throw new DirectoryException("Cannot read the directory file " + file, e);
        }
        Map<String, Properties> entries = new LinkedHashMap<>();
        for (String key : stored.stringPropertyNames()) {
            int slash = key.lastIndexOf('/');
            entries.computeIfAbsent(key.substring(0, slash), n -> new Properties())
                    .setProperty(key.substring(slash + 1), stored.getProperty(key));
        }
        entries.forEach((name, entry) -> {
            String domain = (String) entry.remove("domain");
            servers.put(name, new ServerInfo(name, (String) entry.remove("location"),
                    domain == null ? null : ServerInfo.Domain.valueOf(domain), entry));
        });
    }

    private void save() throws DirectoryException {
        Properties stored = new Properties();
        for (ServerInfo serverInfo : servers.values()) {
            String name = serverInfo.getName();
            serverInfo.getAttributes().stringPropertyNames()
                    .forEach(key -> stored.setProperty(name + "/" + key, serverInfo.getAttributes().getProperty(key)));
            stored.setProperty(name + "/location", serverInfo.getLocation());
            if (serverInfo.getDomain() != null) {
                stored.setProperty(name + "/domain", serverInfo.getDomain().name());
            }
        }
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            stored.store(writer, "directory bindings");
        } catch (IOException e) {
            throw new DirectoryException("Cannot write the directory file " + file, e);
        }
    }
}
