/*
 * Tests descriptors for simple values and for maps of named fields: their defaults, setters, text
 * form, equality, hashing and Java serialization. roundTrip writes an object to bytes and reads it
 * back, and the tests compare the copy with the original. The simple descriptor's discrete fields
 * come from the bit pattern built in BitPatternImplTest.
 */
package cern.japc.spi.value;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import cern.japc.EnumType;
import cern.japc.SimpleDescriptor;
import cern.japc.Type;
import cern.japc.ValueType;
import cern.japc.spi.value.simple.TestEnumType;

class DescriptorImplTest {

    @Test
    void describesSimpleValue() throws Exception {
        SimpleDescriptorImpl d = new SimpleDescriptorImpl(ValueType.DOUBLE_ARRAY);
        assertEquals(Type.SIMPLE, d.getType());
        // Before any setter, the length shows no limit (Integer.MAX_VALUE), the unit is empty, the
        // format is the decimal one for this floating array type, and the minimum is NaN.
        assertEquals(Integer.MAX_VALUE, d.getLength());
        assertEquals("", d.getUnit());
        assertEquals(SimpleDescriptor.DEFAULT_DECIMAL_FORMAT, d.getFormatPattern());
        assertTrue(Double.isNaN(d.getMinValue()));
        // Asked for the field "value", a simple descriptor returns itself.
        assertSame(d, d.get("value"));
        assertFalse(d.isDiscrete());

        d.setName("dev/PROP");
        d.setUnit("A");
        d.setMinValue(-1);
        d.setMaxValue(5);
        d.setLength(3);
        d.setFormatPattern("0.0");
        d.setBitPattern(BitPatternImplTest.modeAndLevel());
        d.addExtraCharacteristic("LEVEL", "expert");
        // After the setters, which include the bit pattern, the descriptor reports discrete. Its
        // text form lists each bit-pattern field followed by its items.
        assertTrue(d.isDiscrete());
        assertEquals("expert", d.getExtraCharacteristic("LEVEL"));
        assertTrue(d.toString().contains("Field Title[01]:   [MODE]\n  Field Item 0:    [OFF]\n  Field Item 1:    [ON]"));

        SimpleDescriptorImpl copy = roundTrip(d);
        // The copy must print exactly like the original and keep its name, so the properties shown
        // in the text form survive serialization.
        assertEquals(d.toString(), copy.toString());
        assertEquals("dev/PROP", copy.getName());

        // A scalar whole-number type gets the whole-number default format.
        assertEquals(SimpleDescriptor.DEFAULT_FORMAT, new SimpleDescriptorImpl(ValueType.INT).getFormatPattern());
    }

    @Test
    void enumTypeOnlyForEnumValueTypes() {
        EnumType enumType = new TestEnumType("A");
        // The enum type is kept for an enum value type, here a 2D array of enum sets, and dropped
        // for INT.
        assertSame(enumType, new SimpleDescriptorImpl(ValueType.ENUM_SET_ARRAY_2D, enumType).getEnumType());
        assertNull(new SimpleDescriptorImpl(ValueType.INT, enumType).getEnumType());
        // An enum value type with a null enum type is rejected.
        assertThrows(IllegalArgumentException.class, () -> new SimpleDescriptorImpl(ValueType.ENUM, null));
    }

    @Test
    void describesMapOfFields() throws Exception {
        SimpleDescriptorImpl current = new SimpleDescriptorImpl(ValueType.DOUBLE);
        current.setUnit("A");
        SimpleDescriptorImpl mode = new SimpleDescriptorImpl(ValueType.STRING);
        MapDescriptorImpl map = new MapDescriptorImpl(new String[] {"current", "mode"},
                new SimpleDescriptor[] {current, mode});
        map.setName("dev/ACQ");
        assertEquals(Type.MAP, map.getType());
        assertEquals(2, map.size());
        // get returns the very descriptor passed in to the constructor.
        assertSame(current, map.get("current"));

        MapDescriptorImpl same = new MapDescriptorImpl();
        same.put("mode", mode);
        same.put("current", current);
        // The same fields added one by one in another order compare equal and hash alike.
        assertEquals(map, same);
        assertEquals(map.hashCode(), same.hashCode());
        // A key mapped to null still counts as a field, so same now differs from map because its
        // mode has no descriptor.
        same.put("mode", null);
        assertNotEquals(map, same);
        map.remove("mode");
        // Removing mode from map does not make the two equal again, because same still holds a
        // mode key.
        assertNotEquals(map, same);

        // A field without a descriptor is allowed: it takes part in equality and serialization.
        map.put("spare", null);
        MapDescriptorImpl copy = roundTrip(map);
        String[] names = copy.getNames();
        Arrays.sort(names);
        assertArrayEquals(new String[] {"current", "spare"}, names);
        assertEquals("A", copy.get("current").getUnit());
        // The null field descriptor comes back as null, and the text form reports it as missing.
        assertNull(copy.get("spare"));
        assertEquals("dev/ACQ", copy.getName());
        assertTrue(copy.toString().contains("spare --> No SimpleDescriptor found"));
        MapDescriptorImpl nullField = new MapDescriptorImpl();
        nullField.put("spare", null);
        // A map whose only field is null still equals and hashes like its deserialized copy.
        assertEquals(nullField, roundTrip(nullField));
        assertEquals(nullField.hashCode(), roundTrip(nullField).hashCode());
        // a map built from arrays lists the fields in another order; it still hashes alike
        MapDescriptorImpl ad = new MapDescriptorImpl();
        ad.put("a", current);
        ad.put("d", mode);
        MapDescriptorImpl fromArrays = new MapDescriptorImpl(new String[] {"a", "d"}, new SimpleDescriptor[] {current, mode});
        assertEquals(ad, fromArrays);
        // Maps built by put and by arrays must agree on both equality and hash for the same field
        // pairs.
        assertEquals(ad.hashCode(), fromArrays.hashCode());
    }

    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(T object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) in.readObject();
        }
    }
}
