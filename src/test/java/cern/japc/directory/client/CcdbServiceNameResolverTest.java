/*
 * Binds two services with device lists and checks which name CcdbServiceNameResolver gives for a
 * parameter. The name is derived from the domain of the server that serves the device; an unlisted
 * device gets null, and so does every lookup once the disabling property was set at class load.
 */
package cern.japc.directory.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cern.japc.factory.ServiceNameResolver;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class CcdbServiceNameResolverTest {

    @Test
    void givesTheProtocolOfTheServerThatServesTheDeviceAndNullWhenDisabled() throws Exception {
        bind("resolver.rda3", "RDA3", "RESOLVER.DEV1, RESOLVER.DEV2");
        bind("resolver.japc", "JAPC", "RESOLVER.DEV3");
        CcdbServiceNameResolver resolver = new CcdbServiceNameResolver();

        // For the RDA3 server the protocol name rda3 comes back, while for the JAPC server the
        // service name itself is returned.
        assertEquals("rda3", resolver.getServiceName("RESOLVER.DEV2/Acquisition#value", null));
        assertEquals("resolver.japc", resolver.getServiceName("RESOLVER.DEV3/Setting", null));
        assertNull(resolver.getServiceName("RESOLVER.UNKNOWN/Setting", null));
        ServiceNameResolver disabled = FreshLoader.newInstanceWith(
                CcdbServiceNameResolver.SYSPROP_JAPC_CCDB_SERVICE_NAME_RESOLVER_DISABLED, CcdbServiceNameResolver.class);
        assertNull(disabled.getServiceName("RESOLVER.DEV2/Acquisition", null));
    }

    private static void bind(String serviceName, String domain, String devices) throws Exception {
        Properties props = new Properties();
        props.setProperty("serviceName", serviceName);
        props.setProperty("location", "localhost:5005");
        props.setProperty("domain", domain);
        // Devices are a comma separated list, and the blanks after commas are tolerated, since
        // DEV2 still resolves.
        props.setProperty("devices", devices);
        ServiceBinder.bind(props);
    }
}
