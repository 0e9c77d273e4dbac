/*
 * Scalar string value that keeps its single string in a one-element StringArrayValue; the
 * no-argument constructor stores null.
 */
package cern.japc.spi.value.simple;

import cern.japc.ValueType;

/**
 * Scalar String value.
 */
public class StringValue extends AbstractScalarValue {

    private static final long serialVersionUID = 1L;

    public StringValue() {
        this(null);
    }

    public StringValue(String value) {
        super(ValueType.STRING, new StringArrayValue(new String[] { value }));
    }
}
