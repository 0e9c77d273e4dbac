package cern.japc.spi.provider;

import cern.japc.DeviceDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.Parameters;
import cern.japc.ValueDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the descriptors added by the user through the static <code>add...</code> methods. The added descriptors
 * are shared by all instances.
 */
public class CustomizableDescriptorProvider implements DescriptorProvider {

    private static final Map<String, DeviceDescriptor> DEVICE_DESCRIPTORS = new ConcurrentHashMap<String, DeviceDescriptor>();

    private static final Map<String, ParameterDescriptor> PARAMETER_DESCRIPTORS = new ConcurrentHashMap<String, ParameterDescriptor>();

    private static final Map<String, ValueDescriptor> VALUE_DESCRIPTORS = new ConcurrentHashMap<String, ValueDescriptor>();

    /**
     * Adds the device descriptor, or removes it if <code>deviceDescriptor</code> is <code>null</code>.
     */
    public static void addDeviceDescriptor(String deviceName, DeviceDescriptor deviceDescriptor) {
        put(DEVICE_DESCRIPTORS, deviceName, deviceDescriptor);
    }

    /**
     * Adds the parameter descriptor, or removes it if <code>parameterDescriptor</code> is <code>null</code>.
     */
    public static void addParameterDescriptor(String parameterName, ParameterDescriptor parameterDescriptor) {
        put(PARAMETER_DESCRIPTORS, parameterName, parameterDescriptor);
    }

    /**
     * Adds the value descriptor, or removes it if <code>valueDescriptor</code> is <code>null</code>.
     */
    public static void addValueDescriptor(String parameterName, ValueDescriptor valueDescriptor) {
        put(VALUE_DESCRIPTORS, parameterName, valueDescriptor);
    }

    /**
     * Adds the parameter and value descriptors. The device named in <code>parameterName</code> gets a default
     * device descriptor unless it already has one here.
     */
    public static void addParameterAndValueDescriptor(String parameterName, ParameterDescriptor parameterDescriptor,
            ValueDescriptor valueDescriptor) {
        addParameterDescriptor(parameterName, parameterDescriptor);
        addValueDescriptor(parameterName, valueDescriptor);
        String deviceName = Parameters.extractDeviceName(parameterName);
        if (!DEVICE_DESCRIPTORS.containsKey(deviceName)) {
            addDeviceDescriptor(deviceName, DefaultDescriptorProvider.createDefaultDeviceDescriptor(deviceName));
        }
    }

    /**
     * Adds the three descriptors; the device descriptor goes under the device named in <code>parameterName</code>.
     */
    public static void addAllDescriptors(String parameterName, DeviceDescriptor deviceDescriptor,
            ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor) {
        addParameterAndValueDescriptor(parameterName, parameterDescriptor, valueDescriptor);
        addDeviceDescriptor(Parameters.extractDeviceName(parameterName), deviceDescriptor);
    }

    private static <T> void put(Map<String, T> store, String name, T descriptor) {
        if (descriptor == null) {
            store.remove(name);
        } else {
            store.put(name, descriptor);
        }
    }

    static <T> Map<String, T> find(Map<String, T> store, Collection<String> names) {
        Map<String, T> found = new HashMap<String, T>();
        for (String name : names) {
            T descriptor = store.get(name);
            if (descriptor != null) {
                found.put(name, descriptor);
            }
        }
        return found;
    }

    @Override
    public DeviceDescriptor findDeviceDescriptor(String deviceName) {
        return DEVICE_DESCRIPTORS.get(deviceName);
    }

    @Override
    public Map<String, DeviceDescriptor> findDeviceDescriptors(Collection<String> deviceNames) {
        return find(DEVICE_DESCRIPTORS, deviceNames);
    }

    @Override
    public ParameterDescriptor findParameterDescriptor(String parameterName) {
        return PARAMETER_DESCRIPTORS.get(parameterName);
    }

    @Override
    public Map<String, ParameterDescriptor> findParameterDescriptors(Collection<String> parameterNames) {
        return find(PARAMETER_DESCRIPTORS, parameterNames);
    }

    @Override
    public ValueDescriptor findValueDescriptor(String parameterName) {
        return VALUE_DESCRIPTORS.get(parameterName);
    }

    @Override
    public Map<String, ValueDescriptor> findValueDescriptors(Collection<String> parameterNames) {
        return find(VALUE_DESCRIPTORS, parameterNames);
    }
}
