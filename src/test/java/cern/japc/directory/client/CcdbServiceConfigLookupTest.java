/*
 * Binds one service through ServiceBinder and checks what CcdbServiceConfigLookup returns: its
 * properties for that name, none for an unknown name, and null once its disabling system property
 * was set when the class loaded.
 */
package cern.japc.directory.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cern.japc.spi.factory.ServiceConfigLookup;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class CcdbServiceConfigLookupTest {

    @Test
    void givesTheBoundServicesPropertiesNoneForAnUnknownOneAndNullWhenDisabled() throws Exception {
        Properties props = new Properties();
        props.setProperty("serviceName", "lookup.test");
        props.setProperty("location", "localhost:5004");
        props.setProperty("domain", "JAPC");
        props.setProperty("timeout", "500");
        ServiceBinder.bind(props);

        assertArrayEquals(new Properties[]{props}, new CcdbServiceConfigLookup().getConfig("lookup.test"));
        assertArrayEquals(new Properties[0], new CcdbServiceConfigLookup().getConfig("lookup.unknown"));
        // The disabled instance comes from a separately loaded copy of the class, so the instances
        // made above keep their own setting.
        ServiceConfigLookup disabled = FreshLoader.newInstanceWith(
                CcdbServiceConfigLookup.SYSPROP_JAPC_CCDB_SERVICE_CONFIG_LOOKUP_DISABLED, CcdbServiceConfigLookup.class);
        assertNull(disabled.getConfig("lookup.test"));
    }
}
