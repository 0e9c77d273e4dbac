/*
 * Tests a simple value that starts with no type, takes its type from the first setter, and
 * converts later setters to that type.
 */
package cern.japc.spi.value;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cern.japc.ValueConversionException;
import cern.japc.ValueType;
import cern.japc.spi.value.simple.DoubleArrayValue;

import org.junit.jupiter.api.Test;

class SimpleParameterValueImplTest {

    @Test
    void takesItsTypeFromTheFirstSetter() {
        SimpleParameterValueImpl value = new SimpleParameterValueImpl();
        // Before any type is set, both reading the type and an indexed setter fail.
        assertThrows(ValueConversionException.class, value::getValueType);
        assertThrows(ValueConversionException.class, () -> value.setInt(0, 1));

        value.setDoubles(new double[] { 1, 2 });
        assertEquals(ValueType.DOUBLE_ARRAY, value.getValueType());
        // setInt after setDoubles keeps DOUBLE_ARRAY and replaces the content with a single
        // element, 5.0.
        value.setInt(5);
        assertEquals(ValueType.DOUBLE_ARRAY, value.getValueType());
        assertArrayEquals(new double[] { 5 }, value.getDoubles());
        // The value equals a DoubleArrayValue with the same type and content.
        assertEquals(new DoubleArrayValue(new double[] { 5 }), value);

        SimpleParameterValueImpl copy = (SimpleParameterValueImpl) value.makeMutable();
        // makeMutable returns a separate copy, so changing the copy leaves the original at 5.0.
        copy.setDouble(0, 6);
        assertEquals(5.0, value.getDouble());
        // an empty value clones to an empty copy
        assertEquals(new SimpleParameterValueImpl(), new SimpleParameterValueImpl().clone());
    }
}
