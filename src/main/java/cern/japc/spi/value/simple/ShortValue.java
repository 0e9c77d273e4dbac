package cern.japc.spi.value.simple;

import cern.japc.ValueType;

/**
 * Scalar short value.
 */
public class ShortValue extends AbstractScalarValue {

    private static final long serialVersionUID = 1L;

    public ShortValue() {
        this((short) 0);
    }

    public ShortValue(short value) {
        super(ValueType.SHORT, new ShortArrayValue(new short[] { value }));
    }

    /**
     * @return the value formatted by the format pattern, e.g. as hex ("0x") or as a date ("-3@yyyy-MM-dd")
     */
    @Override
    public String getString() {
        return ValueConverter.convertToString(getLong(), getFormatPattern());
    }
}
