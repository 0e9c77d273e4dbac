/*
 * Holds one byte as a one-element ByteArrayValue tagged with the BYTE type; the no-argument form
 * starts at zero.
 */
package cern.japc.spi.value.simple;

import cern.japc.ValueType;

/**
 * Scalar byte value.
 */
public class ByteValue extends AbstractScalarValue {

    private static final long serialVersionUID = 1L;

    public ByteValue() {
        this((byte) 0);
    }

    public ByteValue(byte value) {
        super(ValueType.BYTE, new ByteArrayValue(new byte[] { value }));
    }
}
