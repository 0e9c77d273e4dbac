package cern.japc.spi.value.simple;

import cern.japc.EnumItem;
import cern.japc.EnumType;
import cern.japc.ValueType;

/**
 * Scalar {@link EnumItem} value. It keeps its enumeration type, so that integral codes and, where
 * {@link ValueConverter} allows it, symbols can be set.
 */
public class EnumValue extends AbstractScalarValue {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a value with no enumeration type and no value yet.
     */
    public EnumValue() {
        this((EnumType) null);
    }

    /**
     * Creates a value of the given enumeration type with no value yet.
     */
    public EnumValue(EnumType enumType) {
        super(ValueType.ENUM, emptySlot(enumType));
    }

    public EnumValue(EnumItem value) {
        super(ValueType.ENUM, new EnumArrayValue(new EnumItem[] { value }));
    }

    private static EnumArrayValue emptySlot(EnumType enumType) {
        EnumArrayValue slot = new EnumArrayValue(enumType);
        slot.setEnumItemsImpl(new EnumItem[1]);
        return slot;
    }
}
