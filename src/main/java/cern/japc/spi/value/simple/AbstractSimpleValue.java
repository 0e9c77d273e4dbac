/*
 * Holds the value type and descriptive metadata (unit, min/max bounds, status, format pattern, bit
 * pattern) common to every simple parameter value, and the factories that pick a concrete value
 * class for a ValueType. The generic setObject and setObjects2D look at the runtime class of their
 * argument and hand it to the matching typed setter, which subclasses override for the types they
 * accept. The enum and enum-set accessors here throw a conversion exception, so only subclasses
 * that override them support those types. At this level equality and hashing depend on the value
 * type alone.
 */
package cern.japc.spi.value.simple;

import cern.japc.Array2D;
import cern.japc.BitPattern;
import cern.japc.DiscreteFunction;
import cern.japc.DiscreteFunctionList;
import cern.japc.EnumItem;
import cern.japc.EnumItemSet;
import cern.japc.EnumType;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.SimpleValueStatus;
import cern.japc.ValueConversionException;
import cern.japc.ValueType;
import cern.japc.spi.value.SimpleParameterValueImpl;

import java.io.Serializable;

public abstract class AbstractSimpleValue extends AbstractMapSimpleValue implements SimpleParameterValue, UpdatableParameterValue, Serializable,
        Cloneable {

    private static final long serialVersionUID = 5299069555424007627L;

    /**
     * Every new value starts out referring to this one shared instance, until setValueStatus
     * replaces it with another object.
     */
    private static final SimpleValueStatus DEFAULT_VALUE_STATUS = new SimpleValueStatus();
    /*
     * a scalar should be represented with an array with the same size as the dimension array of a generic parameter
     * value
     */
    protected static final int[] SCALAR_DIMENSIONS = { 1, 1 };
    /**
     * Message text for subclasses that are asked for a single value from an array whose length is
     * zero.
     */
    protected static final String EMPTY_ARRAY_CONVERSION_ERROR_STRING = "The array is of size 0 and no value can be returned";

    /**
     * Element cap that toString passes to getStringRepresentation, which bounds the text built for
     * large arrays.
     */
    protected static final int MAX_TOSTRING_DISPLAYED_ARRAY_LENGTH = 100;
    private ValueType valueType;
    private String unit;

    /**
     * Both bounds start as NaN until a setter or initializeWithDescriptor runs, so any numeric
     * comparison against them before then is false.
     */
    private double minValue = Double.NaN;
    private double maxValue = Double.NaN;
    private SimpleValueStatus valueStatus = DEFAULT_VALUE_STATUS;
    private String formatPattern;
    private BitPattern bitPattern;

    /**
     * Creates a value of the specified type
     */
    public AbstractSimpleValue(ValueType valueType) {
        // Only the type is set here; unit, bounds, format and bit pattern keep their defaults and
        // the status keeps the shared default.
        this.valueType = valueType;
    }

    /**
     * One-dimensional and two-dimensional array types map to the same class, so INT_ARRAY and
     * INT_ARRAY_2D both yield an IntArrayValue. Any type not listed, including null, falls through
     * to a ValueConversionException whose message carries the type.
     */
    public static AbstractSimpleValue newSimpleValue(ValueType valueType) {
        if (valueType == ValueType.BOOLEAN) {
            return new BooleanValue();
        } else if (valueType == ValueType.BOOLEAN_ARRAY || valueType == ValueType.BOOLEAN_ARRAY_2D) {
            return new BooleanArrayValue();
        } else if (valueType == ValueType.BYTE) {
            return new ByteValue();
        } else if (valueType == ValueType.BYTE_ARRAY || valueType == ValueType.BYTE_ARRAY_2D) {
            return new ByteArrayValue();
        } else if (valueType == ValueType.INT) {
            return new IntValue();
        } else if (valueType == ValueType.INT_ARRAY || valueType == ValueType.INT_ARRAY_2D) {
            return new IntArrayValue();
        } else if (valueType == ValueType.LONG) {
            return new LongValue();
        } else if (valueType == ValueType.LONG_ARRAY || valueType == ValueType.LONG_ARRAY_2D) {
            return new LongArrayValue();
        } else if (valueType == ValueType.DOUBLE) {
            return new DoubleValue();
        } else if (valueType == ValueType.DOUBLE_ARRAY || valueType == ValueType.DOUBLE_ARRAY_2D) {
            return new DoubleArrayValue();
        } else if (valueType == ValueType.FLOAT) {
            return new FloatValue();
        } else if (valueType == ValueType.FLOAT_ARRAY || valueType == ValueType.FLOAT_ARRAY_2D) {
            return new FloatArrayValue();
        } else if (valueType == ValueType.SHORT) {
            return new ShortValue();
        } else if (valueType == ValueType.SHORT_ARRAY || valueType == ValueType.SHORT_ARRAY_2D) {
            return new ShortArrayValue();
        } else if (valueType == ValueType.STRING) {
            return new StringValue();
        } else if (valueType == ValueType.STRING_ARRAY || valueType == ValueType.STRING_ARRAY_2D) {
            return new StringArrayValue();
        } else if (valueType == ValueType.ENUM) {
            return new EnumValue();
        } else if (valueType == ValueType.ENUM_ARRAY || valueType == ValueType.ENUM_ARRAY_2D) {
            return new EnumArrayValue();
        } else if (valueType == ValueType.ENUM_SET) {
            return new EnumSetValue();
        } else if (valueType == ValueType.ENUM_SET_ARRAY || valueType == ValueType.ENUM_SET_ARRAY_2D) {
            return new EnumSetArrayValue();
        } else if (valueType == ValueType.DISCRETE_FUNCTION) {
            return new DiscreteFunctionValue();
        } else if (valueType == ValueType.DISCRETE_FUNCTION_LIST) {
            return new DiscreteFunctionListValue();
        } else
            throw new ValueConversionException("ValueType is unknown type=" + valueType);
    }

    /**
     * The enum type is passed on only for ENUM, ENUM_SET, the enum arrays and the enum-set arrays.
     * Any other type goes to the one-argument factory and enumType is ignored, so (INT,
     * someEnumType) gives a plain IntValue.
     */
    public static AbstractSimpleValue newSimpleValue(ValueType valueType, EnumType enumType) {
        if (valueType == ValueType.ENUM) {
            return new EnumValue(enumType);
        } else if (valueType == ValueType.ENUM_SET) {
            return new EnumSetValue(enumType);
        } else if (valueType == ValueType.ENUM_ARRAY || valueType == ValueType.ENUM_ARRAY_2D) {
            return new EnumArrayValue(enumType);
        } else {
            if (valueType == ValueType.ENUM_SET_ARRAY || valueType == ValueType.ENUM_SET_ARRAY_2D) {
                return new EnumSetArrayValue(enumType);
            } else {
                return newSimpleValue(valueType);
            }

        }
    }

    @Override
    public String toString() {
        // Two-dimensional values print rows by columns and others print their length, giving text
        // such as "(INT_ARRAY:3) -> " followed by the possibly truncated content.
        if (getValueType().isArray2d())
            return "(" + getValueType() + ":" + getRowCount() + "x" + getColumnCount() + ") -> " + getStringRepresentation(MAX_TOSTRING_DISPLAYED_ARRAY_LENGTH);
        else
            return "(" + getValueType() + ":" + getLength() + ") -> " + getStringRepresentation(MAX_TOSTRING_DISPLAYED_ARRAY_LENGTH);
    }

    /**
     * The default ignores the element limit and returns getString unchanged; a subclass must
     * override this for the limit to take effect.
     */
    protected String getStringRepresentation(int maxElementsNumber) {
        return getString();
    }

    public void initializeWithDescriptor(SimpleDescriptor descriptor) {
        // A null descriptor leaves every metadata field as it was and does not fail.
        if (descriptor == null) {
            return;
        }
        // Copies the five descriptive fields only; the value type, the stored data and the value
        // status are not touched.
        setUnit(descriptor.getUnit());
        setMinValue(descriptor.getMinValue());
        setMaxValue(descriptor.getMaxValue());
        setFormatPattern(descriptor.getFormatPattern());
        setBitPattern(descriptor.getBitPattern());
    }

    public final String getFormatPattern() {
        return this.formatPattern;
    }

    public final void setFormatPattern(String formatPattern) {
        this.formatPattern = formatPattern;
    }

    public final BitPattern getBitPattern() {
        return this.bitPattern;
    }

    public final void setBitPattern(BitPattern bitPattern) {
        this.bitPattern = bitPattern;
    }

    /** {@inheritDoc} */
    @Override
    public final void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /** {@inheritDoc} */
    @Override
    public final void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    /** {@inheritDoc} */
    @Override
    public final void setValueStatus(SimpleValueStatus valueStatus) {
        // Of the metadata setters, only this one calls checkMutable; unit, bounds, format pattern
        // and bit pattern are assigned without that call.
        checkMutable();
        this.valueStatus = valueStatus;
    }

    /** {@inheritDoc} */
    @Override
    public final void setUnit(String unit) {
        this.unit = unit;
    }

    /** {@inheritDoc} */
    @Override
    public final ValueType getValueType() {
        return this.valueType;
    }

    /** {@inheritDoc} */
    @Override
    public double getMaxValue() {
        return this.maxValue;
    }

    /** {@inheritDoc} */
    @Override
    public double getMinValue() {
        return this.minValue;
    }

    /** {@inheritDoc} */
    @Override
    public SimpleValueStatus getValueStatus() {
        return this.valueStatus;
    }

    /** {@inheritDoc} */
    @Override
    public String getUnit() {
        // A null unit is reported as an empty string, so callers of this getter never get null.
        return unit != null ? unit : "";
    }

    @Override
    public void setObject(Object value) {
        // Null is rejected before any dispatch, because it matches none of the instanceof tests
        // and has no class to inspect.
        if (value == null) {
            throw new IllegalArgumentException("value must be non-null");
        }

        // Tests run in order: boxed primitives and String, then enum items, enum sets and discrete
        // functions, then Array2D, and last plain Java arrays. Each goes to its own typed setter,
        // and the subclass decides whether that type converts.
        if (value instanceof Integer) {
            setInt(((Integer) value).intValue());
        } else if (value instanceof Double) {
            setDouble(((Double) value).doubleValue());
        } else if (value instanceof Float) {
            setFloat(((Float) value).floatValue());
        } else if (value instanceof Long) {
            setLong(((Long) value).longValue());
        } else if (value instanceof Boolean) {
            setBoolean(((Boolean) value).booleanValue());
        } else if (value instanceof Byte) {
            setByte(((Byte) value).byteValue());
        } else if (value instanceof Short) {
            setShort(((Short) value).shortValue());
        } else if (value instanceof String) {
            setString((String) value);
        } else if (value instanceof EnumItem) {
            setEnumItem((EnumItem) value);
        } else if (value instanceof EnumItemSet) {
            setEnumItemSet((EnumItemSet) value);
        } else if (value instanceof DiscreteFunction) {
            setDiscreteFunction((DiscreteFunction) value);
        } else if (value instanceof DiscreteFunctionList) {
            setDiscreteFunctionList((DiscreteFunctionList) value);
        } else if (value instanceof Array2D) {
            // The dimensions are built as {rows, columns}, so a 2x3 Array2D of ints becomes
            // setInts2D(its ints, {2, 3}).
            Array2D array2d = (Array2D) value;
            int[] dimensions = { array2d.getRowCount(), array2d.getColumnCount() };
            ValueType intCompType = array2d.getInternalComponentType();
            if (intCompType == ValueType.INT)
                setInts2D(array2d.getInts(), dimensions);
            else if (intCompType == ValueType.DOUBLE)
                setDoubles2D(array2d.getDoubles(), dimensions);
            else if (intCompType == ValueType.FLOAT)
                setFloats2D(array2d.getFloats(), dimensions);
            else if (intCompType == ValueType.LONG)
                setLongs2D(array2d.getLongs(), dimensions);
            else if (intCompType == ValueType.BOOLEAN)
                setBooleans2D(array2d.getBooleans(), dimensions);
            else if (intCompType == ValueType.BYTE)
                setBytes2D(array2d.getBytes(), dimensions);
            else if (intCompType == ValueType.SHORT)
                setShorts2D(array2d.getShorts(), dimensions);
            else if (intCompType == ValueType.STRING)
                setStrings2D(array2d.getStrings(), dimensions);
            else if (intCompType == ValueType.ENUM)
                setEnumItems2D(array2d.getEnumItems(), dimensions);
            else if (intCompType == ValueType.ENUM_SET)
                setEnumItemSets2D(array2d.getEnumItemSets(), dimensions);
        } else {
            // Only Java arrays get past this point; any other object, such as a List or a
            // Character, is rejected here.
            Class<?> valueClass = value.getClass();

            if (!valueClass.isArray()) {
                throw new IllegalArgumentException("unsupported type: " + value.getClass());
            }

            // The component class must match exactly, so int[] and String[] are accepted but
            // Integer[] or an Object[] holding strings reach the final error.
            Class<?> compType = valueClass.getComponentType();

            if (compType == int.class) {
                setInts((int[]) value);
            } else if (compType == double.class) {
                setDoubles((double[]) value);
            } else if (compType == float.class) {
                setFloats((float[]) value);
            } else if (compType == long.class) {
                setLongs((long[]) value);
            } else if (compType == boolean.class) {
                setBooleans((boolean[]) value);
            } else if (compType == byte.class) {
                setBytes((byte[]) value);
            } else if (compType == short.class) {
                setShorts((short[]) value);
            } else if (compType == String.class) {
                setStrings((String[]) value);
            } else if (compType == EnumItem.class) {
                setEnumItems((EnumItem[]) value);
            } else if (compType == EnumItemSet.class) {
                setEnumItemSets((EnumItemSet[]) value);
            } else {
                throw new IllegalArgumentException(" unsupported type: " + value.getClass());
            }
        }
    }

    /**
     * Uses the same component-type dispatch as the flat array branch of setObject, but passes the
     * dimensions as given to the typed 2D setter. A non-array argument or an unsupported component
     * type throws IllegalArgumentException.
     */
    @Override
    public void setObjects2D(Object value, int[] dimensions) {
        if (value == null) {
            throw new IllegalArgumentException("value must be non-null");
        }
        Class<?> valueClass = value.getClass();
        if (!valueClass.isArray()) {
            throw new IllegalArgumentException("unsupported type: " + value.getClass());
        }

        Class<?> compType = valueClass.getComponentType();
        if (compType == int.class) {
            setInts2D((int[]) value, dimensions);
        } else if (compType == double.class) {
            setDoubles2D((double[]) value, dimensions);
        } else if (compType == float.class) {
            setFloats2D((float[]) value, dimensions);
        } else if (compType == long.class) {
            setLongs2D((long[]) value, dimensions);
        } else if (compType == boolean.class) {
            setBooleans2D((boolean[]) value, dimensions);
        } else if (compType == byte.class) {
            setBytes2D((byte[]) value, dimensions);
        } else if (compType == short.class) {
            setShorts2D((short[]) value, dimensions);
        } else if (compType == String.class) {
            setStrings2D((String[]) value, dimensions);
        } else if (compType == EnumItem.class) {
            setEnumItems2D((EnumItem[]) value, dimensions);
        } else if (compType == EnumItemSet.class) {
            setEnumItemSets2D((EnumItemSet[]) value, dimensions);
        } else {
            throw new IllegalArgumentException(" unsupported type: " + value.getClass());
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        // With a SimpleParameterValueImpl the test is handed to that object's equals with this
        // value as the argument, so the result follows that class's rules.
        if (o instanceof SimpleParameterValueImpl) {
            SimpleParameterValueImpl spvi = (SimpleParameterValueImpl) o;

            return spvi.equals(this);
        }

        // At this level two values are equal when their value types match; stored data, unit,
        // bounds and status do not take part unless a subclass overrides equals.
        if (o instanceof AbstractSimpleValue) {
            AbstractSimpleValue asv = (AbstractSimpleValue) o;

            if (!valueType.equals(asv.valueType)) {
                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Built from the value type alone, which keeps hashCode consistent with equals here: 19 *
        // 29 + valueType.hashCode().
        int hashCode = 19;

        hashCode = hashCode * 29 + valueType.hashCode();

        return hashCode;
    }

    /**
     * equals and hashCode read this field, so changing the type of a value already held in a
     * hash-based collection changes its hash.
     */
    protected final void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }

    /**
     * checkMutable runs before the conversion error, so whatever it raises takes precedence. The
     * exception names the requested type first and this value's type second.
     */
    @Override
    public void setEnumItems(EnumItem[] value) {
        checkMutable();

        throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_ARRAY, getValueType());
    }

    /**
     * The array and the dimensions are never read, because every call ends in the conversion
     * exception.
     */
    @Override
    public void setEnumItems2D(EnumItem[] value, int[] dimensions) {
        checkMutable();

        throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_ARRAY_2D, getValueType());
    }

    /**
     * Same pattern as setEnumItems, with ENUM_SET_ARRAY named as the requested type.
     */
    @Override
    public void setEnumItemSets(EnumItemSet[] value) {
        checkMutable();

        throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET_ARRAY, getValueType());
    }

    /**
     * Same pattern, naming ENUM_SET_ARRAY_2D; the dimensions are never read.
     */
    @Override
    public void setEnumItemSets2D(EnumItemSet[] value, int[] dimensions) {
        checkMutable();

        throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET_ARRAY_2D, getValueType());
    }

    /**
     * The index is not checked or used; the exception names ENUM_ARRAY even though only one
     * element is being set.
     */
    @Override
    public void setEnumItem(int index, EnumItem value) {
        checkMutable();

        throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_ARRAY, getValueType());
    }

    /**
     * Like the indexed enum setter, the index is ignored and ENUM_SET_ARRAY is named in the
     * exception.
     */
    @Override
    public void setEnumItemSet(int index, EnumItemSet value) {
        checkMutable();

        throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET_ARRAY, getValueType());
    }

    /**
     * The getters reverse the argument order of the setters: this value's type is named as the
     * source and the requested enum type as the target.
     */
    @Override
    public EnumItem[] getEnumItems() {
        throw ValueConverter.conversionNotPossibleException(getValueType(), ValueType.ENUM_ARRAY);
    }

    /**
     * The index is never read, so an out-of-range index also ends in the conversion exception
     * rather than an index error.
     */
    @Override
    public EnumItem getEnumItem(int index) {
        throw ValueConverter.conversionNotPossibleException(getValueType(), ValueType.ENUM_ARRAY);
    }

    @Override
    public EnumItemSet[] getEnumItemSets() {
        throw ValueConverter.conversionNotPossibleException(getValueType(), ValueType.ENUM_SET_ARRAY);
    }

    /**
     * startIndex and length are never read, so a range of zero length still throws.
     */
    @Override
    public EnumItemSet[] getEnumItemSets(int startIndex, int length) {
        throw ValueConverter.conversionNotPossibleException(getValueType(), ValueType.ENUM_SET_ARRAY);
    }

    /**
     * As with the ranged enum-set getter, the range is never read and the exception names
     * ENUM_ARRAY.
     */
    @Override
    public EnumItem[] getEnumItems(int startIndex, int length) {
        throw ValueConverter.conversionNotPossibleException(getValueType(), ValueType.ENUM_ARRAY);
    }

    /**
     * Single-element read of an enum set; the index is ignored and ENUM_SET_ARRAY is named as the
     * target type.
     */
    @Override
    public EnumItemSet getEnumItemSet(int index) {
        throw ValueConverter.conversionNotPossibleException(getValueType(), ValueType.ENUM_SET_ARRAY);
    }
}
