/*
 * Wraps a simple parameter value in a bean and can check it against a simple descriptor.
 * validateReader is shared with MapValueBean, which calls it once per named field of a map value.
 * The type must match exactly, while the length may be smaller than or equal to the descriptor's.
 */
package cern.japc.spi.beans;

import cern.japc.ParameterRuntimeException;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.spi.value.SimpleParameterValueImpl;

/**
 * @see SimpleParameterValueImpl
 */
public class SimpleValueBean extends ValueBeanImpl {
	private static final long serialVersionUID = 3978425814880368695L;

	/**
	 * @see ValueBeanImpl#ValueBeanImpl(ParameterValue)
	 */
	public SimpleValueBean(SimpleParameterValue value, SimpleDescriptor descriptor) {
		super(value);
		if (descriptor != null) {
			// A null descriptor skips validation, so any simple value is accepted.
			validateReader(value, descriptor);
		}
	}

	/**
	 * @see ValueBeanImpl#ValueBeanImpl(ParameterValue)
	 */
	public SimpleValueBean(SimpleParameterValue value) {
		this(value, null);
	}

	/**
	 * @see ValueBeanImpl#ValueBeanImpl(ParameterValue)
	 */
	public SimpleValueBean(SimpleDescriptor descriptor) {
		// The descriptor is ignored, so this behaves like the no-argument constructor.
		super(new SimpleParameterValueImpl());
	}

	/**
	 * @see ValueBeanImpl#ValueBeanImpl(ParameterValue)
	 */
	public SimpleValueBean() {
		super(new SimpleParameterValueImpl());
	}

	public final static void validateReader(SimpleParameterValue value, SimpleDescriptor descriptor) {
		if (value.getValueType() != descriptor.getValueType()) {
			throw new ParameterRuntimeException("Validation failed because the type of the reader ("
					+ value.getValueType() + ") differs from the type of the descriptor ("
					+ descriptor.getValueType() + ")");
		}
		// With a descriptor length of 5, a value of length 3 or 5 passes and a value of length 6
		// fails.
		if (value.getLength() > descriptor.getLength()) {
			throw new ParameterRuntimeException("Validation failed because the length of the value in the reader ("
					+ value.getLength() + ") is greater than the length of the value in the descriptor ("
					+ descriptor.getLength() + ")");
		}
	}
	
	public void setParameterValue(SimpleParameterValue value) {
        // Narrows the accepted type to simple values; the superclass decides whether the new value
        // is made mutable.
        super.setParameterValue(value);
    }

	protected final SimpleParameterValue getTypedValue() {
		return (SimpleParameterValue) getParameterValue();
	}

}
