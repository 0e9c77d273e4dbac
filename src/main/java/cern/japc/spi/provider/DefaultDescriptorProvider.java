/*
 * Supplies fallback descriptors for any name: each device lookup gets a new
 * DefaultDeviceDescriptor, and each parameter lookup gets a new simple descriptor that is
 * readable, writable and monitorable. Value lookups find nothing. Nothing is cached, so every
 * call, and every name in a bulk call, builds a new object and logs it at debug level.
 * CustomizableDescriptorProvider calls createDefaultDeviceDescriptor when it registers a parameter
 * whose device has no descriptor there yet.
 */
package cern.japc.spi.provider;

import cern.japc.DeviceDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.ValueDescriptor;
import cern.japc.spi.SimpleParameterDescriptorImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives default descriptors for names no other provider knows ("unknown" parameters): a device with no
 * information, and a simple parameter that can be read, written and monitored. The value descriptor stays unknown
 * (<code>null</code>).
 */
public class DefaultDescriptorProvider implements DescriptorProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultDescriptorProvider.class);

    /** The implementation code of a device that has no information. */
    private static final int UNDEFINED_IMPLEMENTATION = 9;

    /**
     * @param fullName the parameter name, field included if any
     * @return a readable, writable and monitorable simple parameter descriptor
     */
    public static ParameterDescriptor createDefaultParameterDescriptor(String fullName) {
        // The name is used only in this debug message; the descriptor built below is the same for
        // every name.
        LOGGER.debug("Default parameter descriptor for {}", fullName);
        // A new object on each call, so changing the flags of one returned descriptor leaves those
        // given for other names untouched.
        SimpleParameterDescriptorImpl descriptor = new SimpleParameterDescriptorImpl();
        descriptor.setReadable(true);
        descriptor.setWritable(true);
        descriptor.setMonitorable(true);
        return descriptor;
    }

    /**
     * Package-private so that CustomizableDescriptorProvider can fill in a device it has no
     * descriptor for; the name is logged but not stored.
     */
    static DeviceDescriptor createDefaultDeviceDescriptor(String deviceName) {
        LOGGER.debug("Default device descriptor for {}", deviceName);
        // Each call gives a distinct instance, and DefaultDeviceDescriptor keeps the identity
        // equals of Object, so two defaults never compare equal.
        return new DefaultDeviceDescriptor();
    }

    @Override
    public DeviceDescriptor findDeviceDescriptor(String deviceName) {
        // Never null, whatever the name, so this provider knows every device.
        return createDefaultDeviceDescriptor(deviceName);
    }

    @Override
    public Map<String, DeviceDescriptor> findDeviceDescriptors(Collection<String> deviceNames) {
        // Every given name gets an entry; a name given twice yields one key, and an empty
        // collection an empty map.
        Map<String, DeviceDescriptor> found = new HashMap<String, DeviceDescriptor>();
        for (String deviceName : deviceNames) {
            found.put(deviceName, createDefaultDeviceDescriptor(deviceName));
        }
        return found;
    }

    @Override
    public ParameterDescriptor findParameterDescriptor(String parameterName) {
        return createDefaultParameterDescriptor(parameterName);
    }

    @Override
    public Map<String, ParameterDescriptor> findParameterDescriptors(Collection<String> parameterNames) {
        // As for devices: one new descriptor per distinct name, none left out.
        Map<String, ParameterDescriptor> found = new HashMap<String, ParameterDescriptor>();
        for (String parameterName : parameterNames) {
            found.put(parameterName, createDefaultParameterDescriptor(parameterName));
        }
        return found;
    }

    @Override
    public ValueDescriptor findValueDescriptor(String parameterName) {
        // Null is the interface's answer for a name it doesn't know, so callers must handle it.
        return null;
    }

    @Override
    public Map<String, ValueDescriptor> findValueDescriptors(Collection<String> parameterNames) {
        // An empty map leaves every name out, matching the null of the single lookup.
        return new HashMap<String, ValueDescriptor>();
    }

    /**
     * A device with no information: no texts, undefined implementation, not cycle dependent.
     */
    private static final class DefaultDeviceDescriptor implements DeviceDescriptor {

        private static final long serialVersionUID = 1L;

        @Override
        public String getExtraCharacteristic(String characteristicName) {
            // Every characteristic name gives null.
            return null;
        }

        @Override
        public String getHostName() {
            return null;
        }

        @Override
        public boolean isCycleDependent() {
            return false;
        }

        @Override
        public int getImplementation() {
            // The only member here whose answer is neither null nor false.
            return UNDEFINED_IMPLEMENTATION;
        }

        @Override
        public String getControlProperty() {
            return null;
        }

        @Override
        public String getResetProperty() {
            return null;
        }

        @Override
        public String getStatusProperty() {
            return null;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getFamilyName() {
            return null;
        }

        @Override
        public String getTgmName() {
            return null;
        }

        @Override
        public String getLogicalLocation() {
            return null;
        }
    }
}
