/*
 * Holds one float as a one-element FloatArrayValue tagged with the FLOAT type; the no-argument
 * form starts at zero.
 */
package cern.japc.spi.value.simple;

import cern.japc.ValueType;

/**
 * Scalar float value.
 */
public class FloatValue extends AbstractScalarValue {

    private static final long serialVersionUID = 1L;

    public FloatValue() {
        this(0f);
    }

    public FloatValue(float value) {
        super(ValueType.FLOAT, new FloatArrayValue(new float[] { value }));
    }
}
