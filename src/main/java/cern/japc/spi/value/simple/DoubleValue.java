/*
 * Holds one double as a one-element DoubleArrayValue tagged with the DOUBLE type; the no-argument
 * form starts at zero.
 */
package cern.japc.spi.value.simple;

import cern.japc.ValueType;

/**
 * Scalar double value.
 */
public class DoubleValue extends AbstractScalarValue {

    private static final long serialVersionUID = 1L;

    public DoubleValue() {
        this(0d);
    }

    public DoubleValue(double value) {
        super(ValueType.DOUBLE, new DoubleArrayValue(new double[] { value }));
    }
}
