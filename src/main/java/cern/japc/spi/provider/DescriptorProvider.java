package cern.japc.spi.provider;

import cern.japc.DeviceDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ValueDescriptor;

import java.util.Collection;
import java.util.Map;

/**
 * Gives the descriptors of devices, parameters and values by name. Parameter and value names are
 * <code>device/property</code> (or <code>device/property#field</code>). A method returns <code>null</code> for a
 * name it doesn't know, and the bulk methods leave such a name out of the result.
 */
public interface DescriptorProvider {

    DeviceDescriptor findDeviceDescriptor(String deviceName);

    Map<String, DeviceDescriptor> findDeviceDescriptors(Collection<String> deviceNames);

    ParameterDescriptor findParameterDescriptor(String parameterName) throws ParameterException;

    Map<String, ParameterDescriptor> findParameterDescriptors(Collection<String> parameterNames)
            throws ParameterException;

    ValueDescriptor findValueDescriptor(String parameterName) throws ParameterException;

    Map<String, ValueDescriptor> findValueDescriptors(Collection<String> parameterNames) throws ParameterException;
}
