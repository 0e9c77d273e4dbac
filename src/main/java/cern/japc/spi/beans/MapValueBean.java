/*
 * Wraps a map parameter value in a bean and can check it against a map descriptor when the bean is
 * built. validateValue walks the descriptor's names and requires a field of that name in the
 * value. It hands each field and its descriptor to SimpleValueBean.validateReader for the type and
 * length checks. Fields in the value that the descriptor does not name are never checked.
 */
package cern.japc.spi.beans;

import cern.japc.MapDescriptor;
import cern.japc.MapParameterValue;
import cern.japc.ParameterRuntimeException;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.spi.value.MapParameterValueImpl;

public class MapValueBean extends ValueBeanImpl {
	private static final long serialVersionUID = 3257565092366464817L;

	/**
	 * @see ValueBeanImpl#ValueBeanImpl(ParameterValue)
	 */
	public MapValueBean(MapParameterValue value, MapDescriptor descriptor) {
		super(value);
		// A null descriptor skips validation, so any map value is accepted.
		if (descriptor != null) {
			validateValue(value, descriptor);
		}
	}

	/**
	 * @see ValueBeanImpl#ValueBeanImpl(ParameterValue)
	 */
	public MapValueBean(MapParameterValue value) {
		this(value, null);
	}

	/**
	 * @see ValueBeanImpl#ValueBeanImpl(ParameterValue)
	 */
	public MapValueBean(MapDescriptor descriptor) {
		// The descriptor only shapes the new empty value here; nothing is validated.
		super(new MapParameterValueImpl(descriptor));
	}

	/**
	 * @see ValueBeanImpl#ValueBeanImpl(ParameterValue)
	 */
	public MapValueBean() {
		super(new MapParameterValueImpl());
	}

	public void setParameterValue(MapParameterValue value) {
        // Validation is not repeated; the superclass only decides whether the new value is made
        // mutable.
        super.setParameterValue(value);
    }

	protected final MapParameterValue getTypedValue() {
		return (MapParameterValue) getParameterValue();
	}

	private final static void validateValue(MapParameterValue value, MapDescriptor descriptor) {
		String[] names = descriptor.getNames();
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			SimpleParameterValue fieldValue = value.get(name);
			// A missing field fails at once, before any later names are checked.
			if (fieldValue == null) {
				throw new ParameterRuntimeException("Validation failed because a named value in the descriptor "
						+ descriptor.getClass() + "(" + name + ") was not found in the value.");
			}
			SimpleDescriptor fieldDescriptor = descriptor.get(name);
			try {
				SimpleValueBean.validateReader(fieldValue, fieldDescriptor);
			} catch (ParameterRuntimeException pre) {
				// Prefixes the field name, e.g. "[gain] Validation failed because ..."; the caught
				// exception is not chained as the cause.
				throw new ParameterRuntimeException("[" + name + "] " + pre.getMessage());
			}
		}
	}

}
