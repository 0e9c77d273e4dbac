package cern.japc.factory;

import cern.accsoft.commons.util.Assert;
import cern.japc.ImmutableParameter;
import cern.japc.MapDescriptor;
import cern.japc.MapParameterValue;
import cern.japc.SimpleParameterValue;
import cern.japc.Type;
import cern.japc.ValueDescriptor;
import cern.japc.spi.value.MapParameterValueImpl;

import java.util.Map;

/**
 * A helper class to create MapParameterValues. This class helps to create MapParameterValues without necessarily
 * knowing the implementation classes.
 */
public class MapParameterValueFactory {

    /**
     * Create an empty MapParameterValue without any fields.
     * 
     * @return a new empty MapParameterValue
     */
    public static MapParameterValue newValue() {
        return new MapParameterValueImpl();
    }

    /**
     * Create a MapParameterValue with values for certain fields. The names of the fields and the correspondent values
     * are passed to this method in the parameters fieldNames and values.
     * 
     * @param fieldNames
     *            the names of the fields
     * @param values
     *            the values for those fields
     * @return a new MapParameterValue with the given fields and values
     */
    public static MapParameterValue newValue(String[] fieldNames, SimpleParameterValue[] values) {
        return new MapParameterValueImpl(fieldNames, values);
    }

    /**
     * Creates a MapParameterValue from a Map&lt;String,SimpleParameterValue&gt;. Each entry of the map is translated
     * into a field of the MapParameterValue.
     * 
     * @param namesAndValues
     *            a map with Strings as field names and the corresponding SimpleParameterValue as value
     * @return a new MapParameterValue with the given fields and values
     */
    public static MapParameterValue newValue(Map<String, SimpleParameterValue> namesAndValues) {
        return new MapParameterValueImpl(namesAndValues);
    }

    /**
     * Create an empty MapParameterValue and initialize it with the given MapDescriptor.
     * 
     * @param mapDescriptor
     *            the MapDescriptor to initialize the MapParameterValue from
     * @return a new MapParameterValue of the type of the MapDescriptor
     */
    public static MapParameterValue newValue(MapDescriptor mapDescriptor) {
        // A null descriptor is not an error. The result is the same empty, untyped value that
        // newValue() returns.
        if (mapDescriptor == null) {
            return newValue();
        }
        // Only descriptors of type MAP are accepted. Any other type fails with
        // IllegalArgumentException before a value is built.
        if (mapDescriptor.getType() != Type.MAP) {
            throw new IllegalArgumentException(
                    "MapDescriptor or no value descriptor expected, but found value descriptor of type "
                            + mapDescriptor.getType());
        }
        return new MapParameterValueImpl(mapDescriptor);
    }

    /**
     * Create an empty MapParameterValue and initialize it with the value descriptor of the given parameter
     * 
     * @param parameter
     *            the parameter to initialize the value descriptor of the MapParameterValue from
     * @return a new MapParameterValue of the type of the value descriptor of the parameter
     */
    public static MapParameterValue newValue(ImmutableParameter parameter) {
        // Unlike the MapDescriptor overload, this one rejects a null parameter. Only a missing
        // value descriptor is tolerated.
        Assert.notNull(parameter, "parameter");

        ValueDescriptor valueDescriptor = parameter.getValueDescriptor();
        // A parameter without a value descriptor gets an empty, untyped value.
        if (valueDescriptor == null) {
            return newValue();
        }
        if (valueDescriptor instanceof MapDescriptor) {
            // Delegating to the MapDescriptor overload means its MAP type check also applies here.
            return newValue((MapDescriptor) valueDescriptor);
        }

        // Any descriptor that is not a MapDescriptor is rejected rather than converted.
        throw new IllegalArgumentException(
                "Parameter is expected to have a MapDescriptor or no value descriptor, but has a value descriptor of class "
                        + valueDescriptor.getClass() + ". Does parameter indeed have map values?");
    }
}
