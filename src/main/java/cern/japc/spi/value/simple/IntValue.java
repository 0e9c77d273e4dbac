package cern.japc.spi.value.simple;

import cern.japc.ValueType;

/**
 * Scalar int value.
 */
public class IntValue extends AbstractScalarValue {

    private static final long serialVersionUID = 1L;

    public IntValue() {
        this(0);
    }

    public IntValue(int value) {
        super(ValueType.INT, new IntArrayValue(new int[] { value }));
    }

    /**
     * @return the value formatted by the format pattern, e.g. as hex ("0x") or as a date ("-3@yyyy-MM-dd")
     */
    @Override
    public String getString() {
        return ValueConverter.convertToString(getLong(), getFormatPattern());
    }
}
