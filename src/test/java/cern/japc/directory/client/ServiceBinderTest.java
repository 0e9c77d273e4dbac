/*
 * Checks that ServiceBinder.bind adds a service to the directory once and refuses the same name
 * again. It also checks that update changes a service that is already bound but refuses an unknown
 * one, reading each effect back through DirectoryLocator.
 */
package cern.japc.directory.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cern.cmw.directory.client.ServerInfo;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class ServiceBinderTest {

    @Test
    void bindsANewServiceAndUpdatesAnExistingOneOnly() throws Exception {
        Properties props = new Properties();
        props.setProperty("serviceName", "binder.test");
        props.setProperty("location", "localhost:5001");
        props.setProperty("domain", "RDA3");
        ServiceBinder.bind(props);
        assertEquals("localhost:5001", DirectoryLocator.get().getServerInfo("binder.test").getLocation());
        // Binding the same service name twice is refused.
        assertThrows(IllegalArgumentException.class, () -> ServiceBinder.bind(props));

        // Update replaces the location of the bound entry.
        ServiceBinder.update(new ServerInfo("binder.test", "localhost:5002", ServerInfo.Domain.RDA3, new Properties()));
        assertEquals("localhost:5002", DirectoryLocator.get().getServerInfo("binder.test").getLocation());
        // Only names already in the directory can be updated.
        assertThrows(IllegalArgumentException.class, () -> ServiceBinder.update(
                new ServerInfo("binder.unknown", "localhost:5003", ServerInfo.Domain.RDA3, new Properties())));
    }
}
