/*
 * Chains an ordered array of providers. Single lookups ask each provider in turn and return the
 * first non-null descriptor, or null if none answers or the array is empty. Bulk lookups build one
 * result map, recompute before each provider the names it still lacks, and stop early once none
 * are left. missing is shared with the caching provider.
 */
package cern.japc.spi.provider;

import cern.japc.DeviceDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ValueDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks its providers in order; the first descriptor found wins. The bulk methods ask each later provider only for
 * the names still missing.
 */
public class CompositeDescriptorProvider implements DescriptorProvider {

    private final DescriptorProvider[] providers;

    public CompositeDescriptorProvider(DescriptorProvider[] providers) {
        // Cloning the array means later changes to the caller's array do not alter the order or
        // the set of providers.
        this.providers = providers.clone();
    }

    @Override
    public DeviceDescriptor findDeviceDescriptor(String deviceName) {
        for (DescriptorProvider provider : providers) {
            DeviceDescriptor descriptor = provider.findDeviceDescriptor(deviceName);
            if (descriptor != null) {
                return descriptor;
            }
        }
        return null;
    }

    @Override
    public Map<String, DeviceDescriptor> findDeviceDescriptors(Collection<String> deviceNames) {
        Map<String, DeviceDescriptor> result = new HashMap<String, DeviceDescriptor>();
        for (DescriptorProvider provider : providers) {
            // For names [a, b, c], if the first provider returns {a=A, b=null}, only a is kept and
            // the second provider is asked for [b, c].
            List<String> missing = missing(deviceNames, result);
            // An empty name collection breaks at once, giving an empty map without calling any
            // provider.
            if (missing.isEmpty()) {
                break;
            }
            putFound(result, provider.findDeviceDescriptors(missing));
        }
        return result;
    }

    @Override
    public ParameterDescriptor findParameterDescriptor(String parameterName) throws ParameterException {
        for (DescriptorProvider provider : providers) {
            // An exception from a provider ends the search, and later providers are not asked.
            ParameterDescriptor descriptor = provider.findParameterDescriptor(parameterName);
            if (descriptor != null) {
                return descriptor;
            }
        }
        return null;
    }

    @Override
    public Map<String, ParameterDescriptor> findParameterDescriptors(Collection<String> parameterNames)
            throws ParameterException {
        Map<String, ParameterDescriptor> result = new HashMap<String, ParameterDescriptor>();
        for (DescriptorProvider provider : providers) {
            List<String> missing = missing(parameterNames, result);
            if (missing.isEmpty()) {
                break;
            }
            putFound(result, provider.findParameterDescriptors(missing));
        }
        return result;
    }

    @Override
    public ValueDescriptor findValueDescriptor(String parameterName) throws ParameterException {
        for (DescriptorProvider provider : providers) {
            ValueDescriptor descriptor = provider.findValueDescriptor(parameterName);
            if (descriptor != null) {
                return descriptor;
            }
        }
        return null;
    }

    @Override
    public Map<String, ValueDescriptor> findValueDescriptors(Collection<String> parameterNames)
            throws ParameterException {
        Map<String, ValueDescriptor> result = new HashMap<String, ValueDescriptor>();
        for (DescriptorProvider provider : providers) {
            List<String> missing = missing(parameterNames, result);
            if (missing.isEmpty()) {
                break;
            }
            putFound(result, provider.findValueDescriptors(missing));
        }
        return result;
    }

    static List<String> missing(Collection<String> names, Map<String, ?> found) {
        List<String> missing = new ArrayList<String>();
        // Duplicates in names are kept, so [a, a] with nothing found yields [a, a]; the order
        // follows the collection's iteration.
        for (String name : names) {
            if (!found.containsKey(name)) {
                missing.add(name);
            }
        }
        return missing;
    }

    private static <T> void putFound(Map<String, T> result, Map<String, T> found) {
        // A null map or a null value adds nothing, leaving that name missing so the next provider
        // can still supply it.
        if (found != null) {
            for (Map.Entry<String, T> entry : found.entrySet()) {
                if (entry.getValue() != null) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
