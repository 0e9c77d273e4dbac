/*
 * Puts three concurrent maps, one each for device, parameter and value descriptors, in front of a
 * wrapped provider. Each single lookup reads its map first and asks the provider only on a miss.
 * Each bulk lookup takes the cached entries, lists the names still missing with
 * CompositeDescriptorProvider.missing, and asks the provider for just those. Only non-null answers
 * are stored.
 */
package cern.japc.spi.provider;

import cern.japc.DeviceDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ValueDescriptor;
import cern.japc.spi.cache.JapcCache;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the descriptors found by another provider. Names the provider doesn't know are asked again on each call.
 */
public class CachingDescriptorProvider implements DescriptorProvider, JapcCache {

    private final DescriptorProvider provider;

    /**
     * ConcurrentHashMap rejects null keys and null values, which is why every store goes through
     * putIfFound and why a null name throws on lookup.
     */
    private final Map<String, DeviceDescriptor> deviceDescriptors = new ConcurrentHashMap<String, DeviceDescriptor>();

    private final Map<String, ParameterDescriptor> parameterDescriptors = new ConcurrentHashMap<String, ParameterDescriptor>();

    private final Map<String, ValueDescriptor> valueDescriptors = new ConcurrentHashMap<String, ValueDescriptor>();

    public CachingDescriptorProvider(DescriptorProvider provider) {
        this.provider = provider;
    }

    @Override
    public DeviceDescriptor findDeviceDescriptor(String deviceName) {
        DeviceDescriptor descriptor = deviceDescriptors.get(deviceName);
        // Two threads that miss together may both ask the provider; the later put simply replaces
        // the earlier entry.
        if (descriptor == null) {
            descriptor = provider.findDeviceDescriptor(deviceName);
            putIfFound(deviceDescriptors, deviceName, descriptor);
        }
        return descriptor;
    }

    @Override
    public Map<String, DeviceDescriptor> findDeviceDescriptors(Collection<String> deviceNames) {
        Map<String, DeviceDescriptor> result = CustomizableDescriptorProvider.find(deviceDescriptors, deviceNames);
        // missing lists each requested name that is not a key of result; for names [a, b] with
        // only a cached, the provider is asked for [b] alone.
        List<String> missing = CompositeDescriptorProvider.missing(deviceNames, result);
        // Skipped when everything was cached, so a fully cached request never reaches the
        // provider.
        if (!missing.isEmpty()) {
            putAllFound(deviceDescriptors, result, provider.findDeviceDescriptors(missing));
        }
        return result;
    }

    @Override
    public ParameterDescriptor findParameterDescriptor(String parameterName) throws ParameterException {
        // Same cache-then-provider steps as for devices; a ParameterException from the provider
        // propagates and nothing is cached.
        ParameterDescriptor descriptor = parameterDescriptors.get(parameterName);
        if (descriptor == null) {
            descriptor = provider.findParameterDescriptor(parameterName);
            putIfFound(parameterDescriptors, parameterName, descriptor);
        }
        return descriptor;
    }

    @Override
    public Map<String, ParameterDescriptor> findParameterDescriptors(Collection<String> parameterNames)
            throws ParameterException {
        Map<String, ParameterDescriptor> result = CustomizableDescriptorProvider.find(parameterDescriptors, parameterNames);
        List<String> missing = CompositeDescriptorProvider.missing(parameterNames, result);
        if (!missing.isEmpty()) {
            putAllFound(parameterDescriptors, result, provider.findParameterDescriptors(missing));
        }
        return result;
    }

    @Override
    public ValueDescriptor findValueDescriptor(String parameterName) throws ParameterException {
        ValueDescriptor descriptor = valueDescriptors.get(parameterName);
        if (descriptor == null) {
            descriptor = provider.findValueDescriptor(parameterName);
            putIfFound(valueDescriptors, parameterName, descriptor);
        }
        return descriptor;
    }

    @Override
    public Map<String, ValueDescriptor> findValueDescriptors(Collection<String> parameterNames)
            throws ParameterException {
        Map<String, ValueDescriptor> result = CustomizableDescriptorProvider.find(valueDescriptors, parameterNames);
        List<String> missing = CompositeDescriptorProvider.missing(parameterNames, result);
        if (!missing.isEmpty()) {
            putAllFound(valueDescriptors, result, provider.findValueDescriptors(missing));
        }
        return result;
    }

    private static <T> void putIfFound(Map<String, T> cache, String name, T descriptor) {
        if (descriptor != null) {
            cache.put(name, descriptor);
        }
    }

    /**
     * Copies every non-null answer into both the cache and the result being returned; a null map
     * from the provider adds nothing, and names it leaves out stay absent from the result.
     */
    private static <T> void putAllFound(Map<String, T> cache, Map<String, T> result, Map<String, T> found) {
        if (found != null) {
            for (Map.Entry<String, T> entry : found.entrySet()) {
                putIfFound(cache, entry.getKey(), entry.getValue());
                putIfFound(result, entry.getKey(), entry.getValue());
            }
        }
    }
}
