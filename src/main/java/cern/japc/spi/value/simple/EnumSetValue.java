package cern.japc.spi.value.simple;

import cern.japc.EnumItemSet;
import cern.japc.EnumType;
import cern.japc.ValueType;

/**
 * Scalar {@link EnumItemSet} value. It keeps its enumeration type, so that integral codes and, where
 * {@link ValueConverter} allows it, symbols can be set.
 */
public class EnumSetValue extends AbstractScalarValue {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a value with no enumeration type and no value yet.
     */
    public EnumSetValue() {
        this((EnumType) null);
    }

    /**
     * Creates a value of the given enumeration type with no value yet.
     */
    public EnumSetValue(EnumType enumType) {
        super(ValueType.ENUM_SET, emptySlot(enumType));
    }

    public EnumSetValue(EnumItemSet value) {
        super(ValueType.ENUM_SET, new EnumSetArrayValue(new EnumItemSet[] { value }));
    }

    private static EnumSetArrayValue emptySlot(EnumType enumType) {
        EnumSetArrayValue slot = new EnumSetArrayValue(enumType);
        slot.setEnumItemSetsImpl(new EnumItemSet[1]);
        return slot;
    }
}
