/*
 * Tests the static lookups of Descriptors against descriptors registered through
 * ParameterFactory's static methods. Device data comes from a proxied DeviceDescriptor. Flags,
 * unit and type come from a registered parameter descriptor and value descriptor. The minimum
 * comes from the value descriptor, and the maximum from a field of another parameter that an extra
 * characteristic names. Each test registers its descriptors and values before it reads them, and
 * the assertions depend on that order.
 */
package cern.japc.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import cern.japc.DeviceDescriptor;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueDescriptor;
import cern.japc.ValueType;
import cern.japc.factory.MapParameterValueFactory;
import cern.japc.factory.ParameterFactory;
import cern.japc.spi.SimpleParameterDescriptorImpl;
import cern.japc.spi.value.MapDescriptorImpl;
import cern.japc.spi.value.SimpleDescriptorImpl;
import cern.japc.spi.value.simple.DoubleValue;

class DescriptorsTest {

    @Test
    void readsDeviceInformationFlagsAndValuePropertiesByName() throws Exception {
        // The keys are DeviceDescriptor method names. The proxy's handler returns
        // device.get(method name), so any method not listed here answers null.
        Map<String, Object> device = Map.of("getHostName", "cfv-ds-1", "getImplementation", 1,
                "getResetProperty", "Reset");
        ParameterFactory.addDeviceDescriptor("DS.DEV", (DeviceDescriptor) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {DeviceDescriptor.class},
                (proxy, method, args) -> device.get(method.getName())));
        // Only readable and monitorable are set. Writable keeps its default, which the isWritable
        // assertion expects to be false.
        SimpleParameterDescriptorImpl readOnly = new SimpleParameterDescriptorImpl();
        readOnly.setReadable(true);
        readOnly.setMonitorable(true);
        SimpleDescriptorImpl current = new SimpleDescriptorImpl(ValueType.DOUBLE);
        current.setUnit("A");
        ParameterFactory.addParameterAndValueDescriptor("DS.DEV/Current", readOnly, current);

        assertEquals("cfv-ds-1", Descriptors.getHostName("DS.DEV/Current"));
        // The implementation code 1 that the proxy returns is expected back as the text "FESA".
        assertEquals("FESA", Descriptors.getImplementationAsString("DS.DEV/Current"));
        assertEquals("Reset", Descriptors.getResetProperty("DS.DEV/Current"));
        assertTrue(Descriptors.isReadable("DS.DEV/Current"));
        assertFalse(Descriptors.isWritable("DS.DEV/Current"));
        assertEquals("A", Descriptors.getUnit("DS.DEV/Current"));
        assertEquals(ValueType.DOUBLE, Descriptors.getValueType("DS.DEV/Current"));

        // The map for a list of names holds the very descriptor registered for a known name, and
        // no entry value for the unregistered "DS.DEV/None".
        Map<String, ValueDescriptor> found = ParameterFactory.newInstance()
                .getValueDescriptors(Arrays.asList("DS.DEV/Current", "DS.DEV/None"));
        assertSame(current, found.get("DS.DEV/Current"));
        assertNull(found.get("DS.DEV/None"));
        // a field is looked up inside the map descriptor of its property
        ParameterFactory.addValueDescriptor("DS.DEV/Map", new MapDescriptorImpl(new String[] {"f"},
                new SimpleDescriptor[] {current}));
        // The part after '#' names the field, and assertSame shows that the map descriptor returns
        // the exact instance it was built with.
        assertSame(current, ParameterFactory.newInstance().getValueDescriptor("DS.DEV/Map#f"));
    }

    @Test
    void limitsComeFromTheDescriptorOrFromTheLimitParameter() throws Exception {
        SimpleDescriptorImpl volt = new SimpleDescriptorImpl(ValueType.DOUBLE);
        volt.setMinValue(-1.0);
        // No maximum is set on the descriptor itself. The characteristic names the parameter and
        // field, "DS.LIM/Limits#max", that the maximum is read from.
        volt.addExtraCharacteristic(Descriptors.MAX_PARAMETER, "DS.LIM/Limits#max");
        ParameterFactory.addValueDescriptor("DS.LIM/Volt", volt);
        // The limit parameter must hold its value before getMaxValue reads it. The selector passed
        // is null.
        ParameterFactory.newInstance().newParameter("DS.LIM/Limits").setValue(null, MapParameterValueFactory
                .newValue(new String[] {"max"}, new SimpleParameterValue[] {new DoubleValue(42.0)}));

        // -1.0 comes from the descriptor's own minimum, and 42.0 from the "max" field of
        // DS.LIM/Limits.
        assertEquals(-1.0, Descriptors.getMinValue("DS.LIM/Volt", null));
        assertEquals(42.0, Descriptors.getMaxValue("DS.LIM/Volt", null));
    }
}
