/*
 * Describes a map parameter from its own copy of a field-to-descriptor map. Each boolean query is
 * computed by allFields over those field descriptors; the type is fixed to MAP and no extra
 * characteristic exists for any name.
 */
package cern.japc.spi;

import cern.japc.MapParameterDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.SimpleParameterDescriptor;
import cern.japc.Type;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Descriptor of a map parameter: one simple parameter descriptor per field. A flag holds for the map when it holds
 * for every field.
 */
public class MapParameterDescriptorImpl implements MapParameterDescriptor {

    private static final long serialVersionUID = 1L;

    private final HashMap<String, SimpleParameterDescriptor> fields;

    public MapParameterDescriptorImpl(Map<String, SimpleParameterDescriptor> fields) {
        // Copying means later changes to the caller's map do not change this descriptor.
        this.fields = new HashMap<String, SimpleParameterDescriptor>(fields);
    }

    @Override
    public SimpleParameterDescriptor get(String fieldName) {
        // An unknown field name gives null.
        return fields.get(fieldName);
    }

    @Override
    public Type getType() {
        return Type.MAP;
    }

    @Override
    public String getExtraCharacteristic(String characteristicName) {
        return null;
    }

    private boolean allFields(Predicate<ParameterDescriptor> flag) {
        // allMatch is true on an empty stream, so a map with no fields reports every flag as true;
        // with one readable and one unreadable field, isReadable is false.
        return fields.values().stream().allMatch(flag);
    }

    @Override
    public boolean isCycleDependent() {
        return allFields(ParameterDescriptor::isCycleDependent);
    }

    @Override
    public boolean isTransactional() {
        return allFields(ParameterDescriptor::isTransactional);
    }

    @Override
    public boolean isMonitorable() {
        return allFields(ParameterDescriptor::isMonitorable);
    }

    @Override
    public boolean isWritable() {
        return allFields(ParameterDescriptor::isWritable);
    }

    @Override
    public boolean isReadable() {
        return allFields(ParameterDescriptor::isReadable);
    }
}
