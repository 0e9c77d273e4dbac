/*
 * Tests the ParameterValues helpers on values wrapped by acquired(). The tests cover reading typed
 * values and field properties from simple and map values, and decoding a bit-patterned long array
 * into text and status. They also cover extracting fields and array elements, and replacing the
 * control status of a simple value without changing the original.
 */
package cern.japc.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cern.japc.AcquiredParameterValue;
import cern.japc.MapParameterValue;
import cern.japc.ParameterValue;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.SimpleValueAqnStatus;
import cern.japc.SimpleValueControlStatus;
import cern.japc.SimpleValueStatus;
import cern.japc.ValueDescriptor;
import cern.japc.ValueStatus;
import cern.japc.ValueType;
import cern.japc.factory.MapParameterValueFactory;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.value.BitPatternImplTest;
import cern.japc.spi.value.MapDescriptorImpl;
import cern.japc.spi.value.SimpleDescriptorImpl;
import cern.japc.spi.value.simple.DoubleArrayValue;
import cern.japc.spi.value.simple.IntValue;

class ParameterValuesTest {

	/**
	 * The program's acquired value, with a WARNING status, so that taking the status of the acquired value shows.
	 */
	private static AcquiredParameterValue acquired(ParameterValue value, ValueDescriptor descriptor) {
		AcquiredParameterValueImpl acquired = new AcquiredParameterValueImpl("dev/Prop", value) {
			@Override
			public ValueStatus getStatus() {
				return ValueStatus.WARNING;
			}
		};
		// The descriptor may be null. Tests that pass null check that the helpers work from the
		// value alone.
		acquired.setDescriptor(descriptor);
		return acquired;
	}

	@Test
	void readsTypedValuesFromSimpleAndMapValues() {
		AcquiredParameterValue simple = acquired(new IntValue(5), null);
		// A null field name targets the simple value itself, so the int 5 reads as 5.0 and as the
		// single string "5".
		assertEquals(5.0, ParameterValues.getValueAsDouble(simple, null));
		assertArrayEquals(new String[] { "5" }, ParameterValues.getValueAsStrings(simple, null));

		MapParameterValue map = MapParameterValueFactory.newValue();
		map.setLong("count", 7);
		AcquiredParameterValue acquired = acquired(map, null);
		// The value is stored with setLong and read back as the int 7.
		assertEquals(7, ParameterValues.getValueAsInt(acquired, "count"));
		// An empty field name gives Integer.MIN_VALUE rather than an exception. A missing field
		// gives NaN as its minimum and "" as its unit.
		assertEquals(Integer.MIN_VALUE, ParameterValues.getValueAsInt(acquired, ""));
		assertTrue(Double.isNaN(ParameterValues.getMinValue(acquired, "missing")));
		assertEquals("", ParameterValues.getUnit(acquired, "missing"));
	}

	@Test
	void decodesFieldsAndStatusThroughTheBitPattern() {
		SimpleDescriptorImpl modes = new SimpleDescriptorImpl(ValueType.LONG_ARRAY);
		// The expected texts, the field count and the title below all come from the pattern
		// returned by modeAndLevel. Its fields are addressed by index, and index 1 is titled
		// "LEVEL".
		modes.setBitPattern(BitPatternImplTest.modeAndLevel());
		MapDescriptorImpl descriptor = new MapDescriptorImpl(new String[] { "modes", "name" },
				new SimpleDescriptor[] { modes, new SimpleDescriptorImpl(ValueType.STRING) });
		MapParameterValue value = MapParameterValueFactory.newValue(descriptor);
		value.setLongs("modes", new long[] { 0x21, 0x02 });
		value.setString("name", "magnet");
		AcquiredParameterValue acquired = acquired(value, descriptor);

		assertEquals("ON, FAULT", ParameterValues.getFieldValue(acquired, 0, "modes"));
		// The trailing 0 selects an element of the "modes" array for the bit-pattern field with
		// index 1.
		assertEquals("L2", ParameterValues.getFieldValue(acquired, 1, "modes", 0));
		assertEquals("magnet", ParameterValues.getFieldValue(acquired, 0, "name"));
		// A field index that the pattern does not have gives text starting with "ERROR: " instead
		// of throwing.
		assertTrue(ParameterValues.getFieldValue(acquired, 5, "modes").startsWith("ERROR: "));
		assertEquals(ValueStatus.ERROR, ParameterValues.getFieldStatus(acquired, 0, "modes", 1));
		// without a bit pattern the status of the acquired value is taken
		assertEquals(ValueStatus.WARNING, ParameterValues.getFieldStatus(acquired, 0, "name"));
		assertEquals(2, ParameterValues.getFieldCount(acquired, "modes"));
		assertEquals("LEVEL", ParameterValues.getFieldTitle(acquired, 1, "modes"));
		// A field with no bit pattern reports 0 pattern fields.
		assertEquals(0, ParameterValues.getFieldCount(acquired, "name"));
	}

	@Test
	void extractsFieldsAndElements() {
		AcquiredParameterValue simple = acquired(new DoubleArrayValue(new double[] { 1, 2 }), null);
		// With an index, one element is returned, boxed. Without an index, the whole double[] is
		// returned.
		assertEquals(2.0, ParameterValues.extractParameterValue(simple, 1));
		assertArrayEquals(new double[] { 1, 2 }, (double[]) ParameterValues.extractParameterValue(simple));

		MapParameterValue map = MapParameterValueFactory.newValue();
		map.setInts("i", new int[] { 3, 4 });
		AcquiredParameterValue acquired = acquired(map, null);
		// Element 1 of the int array in field "i" is 4.
		assertEquals(4, ParameterValues.extractParameterValue(acquired, "i", 1));
		// The simple value returned is the same object that the map holds.
		assertSame(map.get("i"), ParameterValues.extractSimpleParameterValue(acquired, "i"));
		// A map value has no single value, so extracting one without a field name throws
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ParameterValues.extractParameterValue(acquired));
	}

	@Test
	void replacesTheControlStatusKeepingMutability() {
		IntValue original = new IntValue(1);
		original.setValueStatus(new SimpleValueStatus(SimpleValueAqnStatus.WARNING, SimpleValueControlStatus.OK));
		// The original is made immutable first, so that the test can check the replacement is
		// immutable too.
		original.makeImmutable();
		SimpleParameterValue replaced = ParameterValues.replaceControlStatus(original, SimpleValueControlStatus.ERROR);
		// The acquisition status WARNING is copied over, and only the control status changes to
		// ERROR.
		assertEquals(SimpleValueAqnStatus.WARNING, replaced.getValueStatus().getAqnStatus());
		assertEquals(SimpleValueControlStatus.ERROR, replaced.getValueStatus().getControlStatus());
		assertFalse(replaced.isMutable());
		assertEquals(SimpleValueControlStatus.OK, original.getValueStatus().getControlStatus());
	}
}
