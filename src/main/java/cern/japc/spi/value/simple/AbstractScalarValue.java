/*
 * Lets a single value answer the whole array-shaped value interface. Scalar getters and setters
 * delegate to index 0 of the held one-element array value, which does the type conversions. The
 * indexed, array, range and 2D accessors first check that index 0 is meant or that exactly one
 * element is given, then fall back to those scalar methods. Setters run checkMutable before they
 * touch the element, and clone copies the element so that a copy and its original do not share it.
 */
package cern.japc.spi.value.simple;

import cern.japc.Array2D;
import cern.japc.DiscreteFunction;
import cern.japc.DiscreteFunctionList;
import cern.japc.EnumItem;
import cern.japc.EnumItemSet;
import cern.japc.ValueConversionException;
import cern.japc.ValueType;
import cern.japc.spi.value.SimpleParameterValueImpl;

import java.util.Objects;

/**
 * Base of the scalar values. The value is held in a one-element array value of the same component
 * type, whose per-index getters and setters convert it from and to the other types through
 * {@link ValueConverter}. The index, array and 2D accessors of this class act on the scalar as on an
 * array of one element. The discrete function values, which have no array form, hold no element and
 * override the scalar getters and setters.
 */
public abstract class AbstractScalarValue extends AbstractSimpleValue {

    private static final long serialVersionUID = 1L;

    /**
     * Owned by this value and replaced by its own clone in clone; all scalar reads and writes go
     * to its index 0.
     */
    private AbstractArrayValue element;

    /**
     * @param element a one-element array value holding the scalar, or null when the subclass holds
     *            the value itself
     */
    protected AbstractScalarValue(ValueType valueType, AbstractArrayValue element) {
        super(valueType);
        this.element = element;
    }

    /**
     * @return 1
     */
    @Override
    public int getLength() {
        return 1;
    }

    /**
     * @return 0, a scalar has no rows
     */
    @Override
    public int getRowCount() {
        return 0;
    }

    /**
     * @return 0, a scalar has no columns
     */
    @Override
    public int getColumnCount() {
        return 0;
    }

    /**
     * @throws ValueConversionException always, a scalar is no 2D array
     */
    @Override
    public Array2D getArray2D() {
        throw new ValueConversionException("A value of type " + getValueType() + " is not a 2D array");
    }

    /**
     * @return the value boxed, or the enum item (set) itself
     */
    @Override
    public Object getObject() {
        // Asks the held array for its element 0, not for its whole array, so a scalar never hands
        // out a one-element array here.
        return element.getObject(0);
    }

    @Override
    public Object getObject(int index) {
        // Only index 0 passes; getObject(1) throws IndexOutOfBoundsException before anything is
        // read.
        checkIndex(index);
        return getObject();
    }

    @Override
    public EnumItem getEnumItem() {
        // The held array converts its element 0 to an enum item, so whether this works depends on
        // that array's component type.
        return element.getEnumItem(0);
    }

    @Override
    public EnumItemSet getEnumItemSet() {
        return element.getEnumItemSet(0);
    }

    @Override
    public DiscreteFunction getDiscreteFunction() {
        // Refused for every scalar handled here, with the scalar's own type as the source of the
        // failed conversion.
        throw ValueConverter.conversionNotPossibleException(getValueType(), ValueType.DISCRETE_FUNCTION);
    }

    @Override
    public DiscreteFunctionList getDiscreteFunctionList() {
        throw ValueConverter.conversionNotPossibleException(getValueType(), ValueType.DISCRETE_FUNCTION_LIST);
    }

    @Override
    public void setEnumItem(EnumItem value) {
        checkMutable();
        element.setEnumItem(0, value);
    }

    @Override
    public void setEnumItemSet(EnumItemSet value) {
        checkMutable();
        element.setEnumItemSet(0, value);
    }

    @Override
    public void setDiscreteFunction(DiscreteFunction value) {
        // The mutability check comes first, so an immutable scalar fails checkMutable rather than
        // the conversion; a mutable one always fails the conversion, with the discrete function
        // type as source.
        checkMutable();
        throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION, getValueType());
    }

    @Override
    public void setDiscreteFunctionList(DiscreteFunctionList value) {
        checkMutable();
        throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION_LIST, getValueType());
    }

    @Override
    public boolean getBoolean() {
        // Conversion to boolean, like that of the getters below, is done by the held array from
        // its own component type, so an int scalar read as boolean gives whatever that array's
        // getBoolean(0) gives.
        return element.getBoolean(0);
    }

    @Override
    public byte getByte() {
        return element.getByte(0);
    }

    @Override
    public short getShort() {
        return element.getShort(0);
    }

    @Override
    public int getInt() {
        return element.getInt(0);
    }

    @Override
    public long getLong() {
        return element.getLong(0);
    }

    @Override
    public float getFloat() {
        return element.getFloat(0);
    }

    @Override
    public double getDouble() {
        return element.getDouble(0);
    }

    @Override
    public String getString() {
        return element.getString(0);
    }

    @Override
    public void setBoolean(boolean value) {
        // Each setter checks the scalar's own mutability before writing index 0 of the held array,
        // which converts the value to its component type.
        checkMutable();
        element.setBoolean(0, value);
    }

    @Override
    public void setByte(byte value) {
        checkMutable();
        element.setByte(0, value);
    }

    @Override
    public void setShort(short value) {
        checkMutable();
        element.setShort(0, value);
    }

    @Override
    public void setInt(int value) {
        checkMutable();
        element.setInt(0, value);
    }

    @Override
    public void setLong(long value) {
        checkMutable();
        element.setLong(0, value);
    }

    @Override
    public void setFloat(float value) {
        checkMutable();
        element.setFloat(0, value);
    }

    @Override
    public void setDouble(double value) {
        checkMutable();
        element.setDouble(0, value);
    }

    @Override
    public void setString(String value) {
        checkMutable();
        element.setString(0, value);
    }

    @Override
    public boolean getBoolean(int index) {
        // Indexed access accepts only index 0 and then reads the scalar, so getBoolean(0) equals
        // getBoolean() and getBoolean(1) throws IndexOutOfBoundsException; the other indexed
        // getters follow the same pattern.
        checkIndex(index);
        return getBoolean();
    }

    @Override
    public boolean[] getBooleans() {
        // A fresh one-element array is built on each call, so writing into it never changes the
        // scalar.
        return new boolean[] { getBoolean() };
    }

    @Override
    public boolean[] getBooleans(int startIndex, int length) {
        // inRange throws unless startIndex is 0 and then only asks whether length is positive, so
        // (0, 0) gives an empty array, (0, 5) still gives the one element and (1, 1) throws
        // IndexOutOfBoundsException.
        return inRange(startIndex, length) ? getBooleans() : new boolean[0];
    }

    @Override
    public void setBoolean(int index, boolean value) {
        checkIndex(index);
        // Only index 0 is written; any other index throws before the mutability check runs.
        setBoolean(value);
    }

    @Override
    public void setBooleans(boolean[] values) {
        // The array must hold exactly one element: an empty array fails the conversion from
        // BOOLEAN_ARRAY, a null array throws NullPointerException on its length, and the
        // mutability check runs before the length check.
        checkOneElement(values.length, ValueType.BOOLEAN_ARRAY);
        setBoolean(values[0]);
    }

    @Override
    public void setBooleans2D(boolean[] values, int[] dimensions) {
        // Only the flat element count is checked and the dimensions are not read, so any 2D input
        // holding exactly one element sets the scalar.
        checkOneElement(values.length, ValueType.BOOLEAN_ARRAY_2D);
        setBoolean(values[0]);
    }

    @Override
    public byte getByte(int index) {
        checkIndex(index);
        return getByte();
    }

    @Override
    public byte[] getBytes() {
        return new byte[] { getByte() };
    }

    @Override
    public byte[] getBytes(int startIndex, int length) {
        return inRange(startIndex, length) ? getBytes() : new byte[0];
    }

    @Override
    public void setByte(int index, byte value) {
        checkIndex(index);
        setByte(value);
    }

    @Override
    public void setBytes(byte[] values) {
        checkOneElement(values.length, ValueType.BYTE_ARRAY);
        setByte(values[0]);
    }

    @Override
    public void setBytes2D(byte[] values, int[] dimensions) {
        checkOneElement(values.length, ValueType.BYTE_ARRAY_2D);
        setByte(values[0]);
    }

    @Override
    public short getShort(int index) {
        checkIndex(index);
        return getShort();
    }

    @Override
    public short[] getShorts() {
        return new short[] { getShort() };
    }

    @Override
    public short[] getShorts(int startIndex, int length) {
        return inRange(startIndex, length) ? getShorts() : new short[0];
    }

    @Override
    public void setShort(int index, short value) {
        checkIndex(index);
        setShort(value);
    }

    @Override
    public void setShorts(short[] values) {
        checkOneElement(values.length, ValueType.SHORT_ARRAY);
        setShort(values[0]);
    }

    @Override
    public void setShorts2D(short[] values, int[] dimensions) {
        checkOneElement(values.length, ValueType.SHORT_ARRAY_2D);
        setShort(values[0]);
    }

    @Override
    public int getInt(int index) {
        checkIndex(index);
        return getInt();
    }

    @Override
    public int[] getInts() {
        return new int[] { getInt() };
    }

    @Override
    public int[] getInts(int startIndex, int length) {
        return inRange(startIndex, length) ? getInts() : new int[0];
    }

    @Override
    public void setInt(int index, int value) {
        checkIndex(index);
        setInt(value);
    }

    @Override
    public void setInts(int[] values) {
        checkOneElement(values.length, ValueType.INT_ARRAY);
        // values[0] goes through setInt, which checks mutability a second time before writing to
        // the held array.
        setInt(values[0]);
    }

    @Override
    public void setInts2D(int[] values, int[] dimensions) {
        checkOneElement(values.length, ValueType.INT_ARRAY_2D);
        setInt(values[0]);
    }

    @Override
    public long getLong(int index) {
        checkIndex(index);
        return getLong();
    }

    @Override
    public long[] getLongs() {
        return new long[] { getLong() };
    }

    @Override
    public long[] getLongs(int startIndex, int length) {
        return inRange(startIndex, length) ? getLongs() : new long[0];
    }

    @Override
    public void setLong(int index, long value) {
        checkIndex(index);
        setLong(value);
    }

    @Override
    public void setLongs(long[] values) {
        checkOneElement(values.length, ValueType.LONG_ARRAY);
        setLong(values[0]);
    }

    @Override
    public void setLongs2D(long[] values, int[] dimensions) {
        checkOneElement(values.length, ValueType.LONG_ARRAY_2D);
        setLong(values[0]);
    }

    @Override
    public float getFloat(int index) {
        checkIndex(index);
        return getFloat();
    }

    @Override
    public float[] getFloats() {
        return new float[] { getFloat() };
    }

    @Override
    public float[] getFloats(int startIndex, int length) {
        // A negative length also yields an empty array, since inRange only tests length > 0.
        return inRange(startIndex, length) ? getFloats() : new float[0];
    }

    @Override
    public void setFloat(int index, float value) {
        checkIndex(index);
        setFloat(value);
    }

    @Override
    public void setFloats(float[] values) {
        checkOneElement(values.length, ValueType.FLOAT_ARRAY);
        setFloat(values[0]);
    }

    @Override
    public void setFloats2D(float[] values, int[] dimensions) {
        checkOneElement(values.length, ValueType.FLOAT_ARRAY_2D);
        setFloat(values[0]);
    }

    @Override
    public double getDouble(int index) {
        checkIndex(index);
        return getDouble();
    }

    @Override
    public double[] getDoubles() {
        return new double[] { getDouble() };
    }

    @Override
    public double[] getDoubles(int startIndex, int length) {
        return inRange(startIndex, length) ? getDoubles() : new double[0];
    }

    @Override
    public void setDouble(int index, double value) {
        checkIndex(index);
        setDouble(value);
    }

    @Override
    public void setDoubles(double[] values) {
        checkOneElement(values.length, ValueType.DOUBLE_ARRAY);
        setDouble(values[0]);
    }

    @Override
    public void setDoubles2D(double[] values, int[] dimensions) {
        checkOneElement(values.length, ValueType.DOUBLE_ARRAY_2D);
        setDouble(values[0]);
    }

    @Override
    public String getString(int index) {
        checkIndex(index);
        return getString();
    }

    @Override
    public String[] getStrings() {
        return new String[] { getString() };
    }

    @Override
    public String[] getStrings(int startIndex, int length) {
        return inRange(startIndex, length) ? getStrings() : new String[0];
    }

    @Override
    public void setString(int index, String value) {
        checkIndex(index);
        setString(value);
    }

    @Override
    public void setStrings(String[] values) {
        checkOneElement(values.length, ValueType.STRING_ARRAY);
        // A String array holding one null element passes the count check and hands null on to
        // setString.
        setString(values[0]);
    }

    @Override
    public void setStrings2D(String[] values, int[] dimensions) {
        checkOneElement(values.length, ValueType.STRING_ARRAY_2D);
        setString(values[0]);
    }

    @Override
    public EnumItem getEnumItem(int index) {
        checkIndex(index);
        return getEnumItem();
    }

    @Override
    public EnumItem[] getEnumItems() {
        return new EnumItem[] { getEnumItem() };
    }

    @Override
    public EnumItem[] getEnumItems(int startIndex, int length) {
        return inRange(startIndex, length) ? getEnumItems() : new EnumItem[0];
    }

    @Override
    public void setEnumItem(int index, EnumItem value) {
        checkIndex(index);
        setEnumItem(value);
    }

    @Override
    public void setEnumItems(EnumItem[] values) {
        checkOneElement(values.length, ValueType.ENUM_ARRAY);
        // Enum items follow the same single-element rule; converting the item to this scalar's
        // type is left to the held array's setEnumItem.
        setEnumItem(values[0]);
    }

    @Override
    public void setEnumItems2D(EnumItem[] values, int[] dimensions) {
        checkOneElement(values.length, ValueType.ENUM_ARRAY_2D);
        setEnumItem(values[0]);
    }

    @Override
    public EnumItemSet getEnumItemSet(int index) {
        checkIndex(index);
        return getEnumItemSet();
    }

    @Override
    public EnumItemSet[] getEnumItemSets() {
        return new EnumItemSet[] { getEnumItemSet() };
    }

    @Override
    public EnumItemSet[] getEnumItemSets(int startIndex, int length) {
        return inRange(startIndex, length) ? getEnumItemSets() : new EnumItemSet[0];
    }

    @Override
    public void setEnumItemSet(int index, EnumItemSet value) {
        checkIndex(index);
        setEnumItemSet(value);
    }

    @Override
    public void setEnumItemSets(EnumItemSet[] values) {
        checkOneElement(values.length, ValueType.ENUM_SET_ARRAY);
        setEnumItemSet(values[0]);
    }

    @Override
    public void setEnumItemSets2D(EnumItemSet[] values, int[] dimensions) {
        checkOneElement(values.length, ValueType.ENUM_SET_ARRAY_2D);
        setEnumItemSet(values[0]);
    }

    @Override
    public boolean equals(Object obj) {
        // The inherited comparison decides first; when it fails the values are unequal whatever
        // they hold.
        if (!super.equals(obj)) {
            return false;
        }
        // Any SimpleParameterValueImpl that passed the inherited check counts as equal without
        // comparing the held objects here.
        if (obj instanceof SimpleParameterValueImpl) {
            return true;
        }
        // Otherwise both sides must be scalars whose getObject results match; Objects.equals
        // treats two null objects as equal.
        return obj instanceof AbstractScalarValue && Objects.equals(getObject(), ((AbstractScalarValue) obj).getObject());
    }

    @Override
    public int hashCode() {
        // Uses the same object that equals compares, with 0 for a null object, so two scalars with
        // equal objects differ in hash only through the inherited part.
        return super.hashCode() * 59 + Objects.hashCode(getObject());
    }

    @Override
    public Object clone() {
        // A field-by-field clone would leave element shared, so without the next step copy and
        // original would write into the same held array, and a mutable copy from makeMutable could
        // change an immutable original.
        AbstractScalarValue copy = (AbstractScalarValue) super.clone();
        // Subclasses that hold their value themselves pass a null element and have nothing to copy
        // here.
        if (element != null) {
            copy.element = (AbstractArrayValue) element.clone();
        }
        return copy;
    }

    /**
     * @throws IndexOutOfBoundsException unless index is 0, the only index of a scalar
     */
    private static void checkIndex(int index) {
        // 0 is the only valid index; negative indices throw too.
        if (index != 0) {
            throw new IndexOutOfBoundsException("Index " + index + " is out of bounds for a scalar value");
        }
    }

    /**
     * @return true when the range holds the scalar, false when it is empty
     */
    private static boolean inRange(int startIndex, int length) {
        checkIndex(startIndex);
        // The start index is checked first, so a bad start throws even for length 0; (1, 0) throws
        // rather than giving an empty array.
        return length > 0;
    }

    /**
     * A scalar takes an array of exactly one element.
     */
    private void checkOneElement(int length, ValueType sourceType) {
        // Mutability is checked before the count, so an immutable scalar given an empty array
        // fails checkMutable, not the conversion.
        checkMutable();
        if (length != 1) {
            // The conversion error names the array type the caller supplied as source and this
            // scalar's type as target.
            throw ValueConverter.conversionNotPossibleException(sourceType, getValueType());
        }
    }
}
