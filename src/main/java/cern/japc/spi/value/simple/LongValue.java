package cern.japc.spi.value.simple;

import cern.japc.ValueType;

/**
 * Scalar long value.
 */
public class LongValue extends AbstractScalarValue {

    private static final long serialVersionUID = 1L;

    public LongValue() {
        this(0L);
    }

    public LongValue(long value) {
        super(ValueType.LONG, new LongArrayValue(new long[] { value }));
    }

    /**
     * @return the value formatted by the format pattern, e.g. as hex ("0x") or as a date ("-3@yyyy-MM-dd")
     */
    @Override
    public String getString() {
        return ValueConverter.convertToString(getLong(), getFormatPattern());
    }
}
