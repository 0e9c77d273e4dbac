/*
 * Checks map values built by MapParameterValueFactory from name and value arrays, from a map,
 * empty, or from a map descriptor. It covers field reads with type conversion, how newly set
 * fields get their type, deep cloning, equality and hashing, and the immutable and mutable forms.
 */
package cern.japc.factory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import cern.japc.MapParameterValue;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueType;
import cern.japc.spi.value.MapDescriptorImpl;
import cern.japc.spi.value.SimpleDescriptorImpl;
import cern.japc.spi.value.simple.DoubleArrayValue;
import cern.japc.spi.value.simple.IntValue;

class MapParameterValueFactoryTest {

	@Test
	void buildsValuesFromNamesAndValuesOrAMap() {
		// Names and values pair up by index.
		MapParameterValue fromArrays = MapParameterValueFactory.newValue(new String[] { "a", "b" },
				new SimpleParameterValue[] { new IntValue(3), new DoubleArrayValue(new double[] { 1, 2 }) });
		Map<String, SimpleParameterValue> map = new HashMap<>();
		map.put("a", new IntValue(3));
		map.put("b", new DoubleArrayValue(new double[] { 1, 2 }));
		MapParameterValue fromMap = MapParameterValueFactory.newValue(map);
		assertEquals(fromArrays, fromMap);
		// Both routes give equal values with equal hashes.
		assertEquals(fromArrays.hashCode(), fromMap.hashCode());

		assertEquals(3.0, fromMap.getDouble("a"));
		// Reads convert the stored int 3 to a double or to text.
		assertEquals("3", fromMap.getString("a"));
		// The index picks element 1 of {1, 2}.
		assertEquals(2.0, fromMap.getDouble("b", 1));
		// The double array comes back as ints.
		assertArrayEquals(new int[] { 1, 2 }, fromMap.getInts("b"));
		assertEquals(ValueType.DOUBLE_ARRAY, fromMap.getValueType("b"));
		// A missing field raises IllegalArgumentException rather than returning a default.
		assertThrows(IllegalArgumentException.class, () -> fromMap.getInt("missing"));

		// an existing field converts, a new one takes the type of the setter or of the object
		fromMap.setDouble("a", 7.0);
		assertEquals(ValueType.INT, fromMap.getValueType("a"));
		fromMap.setString("c", "x");
		fromMap.setObject("d", new long[] { 4, 5 });
		// The flat array of six ints with dimensions {2, 3} forms 2 rows of 3 columns.
		fromMap.setObjects2D("e", new int[] { 1, 2, 3, 4, 5, 6 }, new int[] { 2, 3 });
		assertEquals(ValueType.STRING, fromMap.getValueType("c"));
		assertEquals(ValueType.LONG_ARRAY, fromMap.getValueType("d"));
		assertEquals(ValueType.INT_ARRAY_2D, fromMap.getValueType("e"));
		assertEquals(3, fromMap.getColumnCount("e"));
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6 }, fromMap.getArray2D("e").getInts());
		// The fields a to e make five.
		assertEquals(5, fromMap.size());
		// The new fields make it differ from the array-built value.
		assertNotEquals(fromArrays, fromMap);
		// A plain Object matches no value type, so it is refused.
		assertThrows(IllegalArgumentException.class, () -> fromMap.setObject("f", new Object()));
	}

	@Test
	void clonesDeeplyAndKeepsImmutableValuesUnchanged() {
		MapParameterValue value = MapParameterValueFactory.newValue();
		value.setDouble("x", 1.5);
		// The clone is deep: setting x on the copy leaves the original at 1.5.
		MapParameterValue copy = (MapParameterValue) value.clone();
		copy.setDouble("x", 2.5);
		assertEquals(1.5, value.getDouble("x"));
		// the clone's smaller map lists the fields in another order; it still hashes alike
		value.setDouble("a", 1.0);
		value.setDouble("b", 2.0);
		assertEquals(value, value.clone());
		assertEquals(value.hashCode(), value.clone().hashCode());

		// Once the value is immutable, its fields are too, and setDouble throws.
		value.makeImmutable();
		assertFalse(value.get("x").isMutable());
		assertThrows(UnsupportedOperationException.class, () -> value.setDouble("x", 3.0));
		// makeMutable gives a mutable copy, and changing it leaves the immutable original at 1.5.
		MapParameterValue mutable = value.makeMutable();
		mutable.setDouble("x", 3.0);
		assertTrue(mutable.get("x").isMutable());
		assertEquals(1.5, value.getDouble("x"));
	}

	@Test
	void newFieldsTakeTheDescriptorsTypes() {
		SimpleDescriptorImpl current = new SimpleDescriptorImpl(ValueType.FLOAT);
		current.setUnit("A");
		MapDescriptorImpl descriptor = new MapDescriptorImpl(new String[] { "current", "counts" },
				new SimpleDescriptor[] { current, new SimpleDescriptorImpl(ValueType.LONG_ARRAY) });
		// Fields declared by the descriptor keep its types and units when they are set.
		MapParameterValue value = MapParameterValueFactory.newValue(descriptor);
		value.setDouble("current", 2.5);
		value.setInts("counts", new int[] { 1, 2 });
		assertEquals(ValueType.FLOAT, value.getValueType("current"));
		assertEquals("A", value.getUnit("current"));
		assertEquals(ValueType.LONG_ARRAY, value.getValueType("counts"));
		// The ints were stored as longs, as the descriptor declares.
		assertArrayEquals(new long[] { 1, 2 }, value.getLongs("counts"));

		// A null descriptor gives an empty value.
		assertEquals(0, MapParameterValueFactory.newValue((cern.japc.MapDescriptor) null).size());
		// A simple descriptor cannot describe a map.
		assertThrows(IllegalArgumentException.class,
				() -> MapParameterValueFactory.newValue(new SimpleDescriptorImpl(ValueType.INT)));
	}
}
