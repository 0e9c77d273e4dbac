/*
 * Holds one boolean as a one-element BooleanArrayValue tagged with the BOOLEAN type; the
 * no-argument form starts at false.
 */
package cern.japc.spi.value.simple;

import cern.japc.ValueType;

/**
 * Scalar boolean value.
 */
public class BooleanValue extends AbstractScalarValue {

    private static final long serialVersionUID = 1L;

    public BooleanValue() {
        this(false);
    }

    public BooleanValue(boolean value) {
        super(ValueType.BOOLEAN, new BooleanArrayValue(new boolean[] { value }));
    }
}
