/*
 * Tests value beans, which wrap a parameter value together with its descriptor and reject values
 * that do not match it. The simple bean is checked against value type and array length. The map
 * bean is checked against each field its descriptor names, for the copy that makeMutable swaps in,
 * and for building a value directly from a descriptor.
 */
package cern.japc.spi.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cern.japc.MapParameterValue;
import cern.japc.ParameterRuntimeException;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueType;
import cern.japc.factory.MapParameterValueFactory;
import cern.japc.spi.value.MapDescriptorImpl;
import cern.japc.spi.value.SimpleDescriptorImpl;
import cern.japc.spi.value.simple.DoubleArrayValue;
import cern.japc.spi.value.simple.IntArrayValue;

class ValueBeanTest {

	@Test
	void simpleValueBeanChecksTypeAndLength() {
		SimpleDescriptorImpl descriptor = new SimpleDescriptorImpl(ValueType.DOUBLE_ARRAY);
		// With a length of 3, a three-element array is accepted while a four-element one fails
		// with a message mentioning length.
		descriptor.setLength(3);
		new SimpleValueBean(new DoubleArrayValue(new double[3]), descriptor);
		ParameterRuntimeException tooLong = assertThrows(ParameterRuntimeException.class,
				() -> new SimpleValueBean(new DoubleArrayValue(new double[4]), descriptor));
		assertTrue(tooLong.getMessage().contains("length"));
		// The int array has one element and so is within the length limit; only the type mismatch
		// can cause this failure.
		ParameterRuntimeException otherType = assertThrows(ParameterRuntimeException.class,
				() -> new SimpleValueBean(new IntArrayValue(new int[1]), descriptor));
		assertTrue(otherType.getMessage().contains("type"));
	}

	@Test
	void mapValueBeanChecksEveryDescribedField() {
		SimpleDescriptorImpl field = new SimpleDescriptorImpl(ValueType.DOUBLE_ARRAY);
		MapDescriptorImpl descriptor = new MapDescriptorImpl(new String[] { "v" }, new SimpleDescriptor[] { field });
		// "extra" has no entry in the descriptor and the constructor below still accepts it, so
		// only the described field "v" is checked.
		MapParameterValue value = MapParameterValueFactory.newValue(new String[] { "v", "extra" },
				new SimpleParameterValue[] { new DoubleArrayValue(new double[2]), new IntArrayValue(new int[1]) });
		// Making the value immutable means the bean starts out non-mutable, which isMutable
		// reports below.
		value.makeImmutable();
		MapValueBean bean = new MapValueBean(value, descriptor);

		// makeMutable replaces the held value by a mutable copy
		assertFalse(bean.isMutable());
		bean.makeMutable();
		assertTrue(bean.isMutable());
		assertNotSame(value, bean.getParameterValue());

		ParameterRuntimeException wrongField = assertThrows(ParameterRuntimeException.class,
				() -> new MapValueBean(MapParameterValueFactory.newValue(new String[] { "v" },
						new SimpleParameterValue[] { new IntArrayValue(new int[1]) }), descriptor));
		// The message is prefixed with the failing field's name in brackets, here "[v] ".
		assertTrue(wrongField.getMessage().startsWith("[v] "));
		// An empty map lacks the described field "v", which is also rejected.
		assertThrows(ParameterRuntimeException.class, () -> new MapValueBean(MapParameterValueFactory.newValue(), descriptor));

		// a value made from the descriptor takes the types it declares
		MapValueBean described = new MapValueBean(new MapDescriptorImpl(new String[] { "f" },
				new SimpleDescriptor[] { new SimpleDescriptorImpl(ValueType.FLOAT) }));
		((MapParameterValue) described.getParameterValue()).setDouble("f", 1.5);
		// setDouble with 1.5 still leaves a FLOAT value, because field "f" was created from the
		// descriptor's FLOAT type.
		assertEquals(ValueType.FLOAT, ((MapParameterValue) described.getParameterValue()).get("f").getValueType());
	}
}
