/*
 * Stores floats in a flat array, with optional dimensions, and offers each element as any
 * primitive type or as a string. Element getters read value[index] and convert it with
 * ValueConverter. Element setters convert the argument to a float and write it into the array from
 * mutableValue(). The bulk setXxxsImpl methods produce a whole new float array through the
 * converter and reassign the inherited value field. That field, get() and mutableValue() come from
 * AbstractTypedArrayValue.
 */
package cern.japc.spi.value.simple;

import cern.japc.EnumItem;
import cern.japc.EnumItemSet;
import cern.japc.ValueType;

/**
 * Implementation of arrays containing floats. Conversions to and from the other types go through
 * {@link ValueConverter}.
 */
public class FloatArrayValue extends AbstractTypedArrayValue<float[]> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an empty array.
     */
    public FloatArrayValue() {
        // A zero-length array instead of null, so any element read on a fresh value throws
        // ArrayIndexOutOfBoundsException.
        this(new float[0]);
    }

    public FloatArrayValue(float[] value) {
        super(ValueType.FLOAT_ARRAY, value);
    }

    public FloatArrayValue(float[] value, int[] dimensions) {
        // Giving dimensions tags the value FLOAT_ARRAY_2D instead of FLOAT_ARRAY. Data and
        // dimensions are passed to the base as given, for example six floats with dimensions {3,
        // 2}.
        super(ValueType.FLOAT_ARRAY_2D, value, dimensions);
    }

    /**
     * @return the array itself when this value is mutable, otherwise a copy of it
     */
    @Override
    public float[] getFloats() {
        return get();
    }

    @Override
    public boolean getBoolean(int index) {
        // No bounds check here: an index outside 0..length-1 fails at the array read.
        return ValueConverter.convertToBoolean(value[index]);
    }

    @Override
    public byte getByte(int index) {
        return ValueConverter.convertToByte(value[index]);
    }

    @Override
    public short getShort(int index) {
        return ValueConverter.convertToShort(value[index]);
    }

    @Override
    public int getInt(int index) {
        return ValueConverter.convertToInt(value[index]);
    }

    @Override
    public long getLong(int index) {
        return ValueConverter.convertToLong(value[index]);
    }

    @Override
    public float getFloat(int index) {
        return ValueConverter.convertToFloat(value[index]);
    }

    @Override
    public double getDouble(int index) {
        return ValueConverter.convertToDouble(value[index]);
    }

    @Override
    public String getString(int index) {
        // No format pattern is used for float elements, unlike the int and long arrays.
        return ValueConverter.convertToString(value[index]);
    }

    @Override
    public void setBoolean(int index, boolean value) {
        // Writes into the existing array in place; only the bulk setters replace it.
        mutableValue()[index] = ValueConverter.convertToFloat(value);
    }

    @Override
    public void setByte(int index, byte value) {
        mutableValue()[index] = ValueConverter.convertToFloat(value);
    }

    @Override
    public void setShort(int index, short value) {
        mutableValue()[index] = ValueConverter.convertToFloat(value);
    }

    @Override
    public void setInt(int index, int value) {
        mutableValue()[index] = ValueConverter.convertToFloat(value);
    }

    @Override
    public void setLong(int index, long value) {
        mutableValue()[index] = ValueConverter.convertToFloat(value);
    }

    @Override
    public void setFloat(int index, float value) {
        mutableValue()[index] = ValueConverter.convertToFloat(value);
    }

    @Override
    public void setDouble(int index, double value) {
        // A double must be narrowed to float, and ValueConverter decides how precision or range
        // beyond float is handled.
        mutableValue()[index] = ValueConverter.convertToFloat(value);
    }

    @Override
    public void setString(int index, String value) {
        // The converter turns the string into a float. If it throws, the element keeps its old
        // value.
        mutableValue()[index] = ValueConverter.convertToFloat(value);
    }

    @Override
    protected void setBooleansImpl(boolean[] value) {
        // The field gets a new float array, so an array obtained earlier through getFloats() no
        // longer follows this value.
        this.value = ValueConverter.convertToFloatArray(value);
    }

    @Override
    protected void setBytesImpl(byte[] value) {
        this.value = ValueConverter.convertToFloatArray(value);
    }

    @Override
    protected void setShortsImpl(short[] value) {
        this.value = ValueConverter.convertToFloatArray(value);
    }

    @Override
    protected void setIntsImpl(int[] value) {
        this.value = ValueConverter.convertToFloatArray(value);
    }

    @Override
    protected void setLongsImpl(long[] value) {
        this.value = ValueConverter.convertToFloatArray(value);
    }

    @Override
    protected void setFloatsImpl(float[] value) {
        // The same-type bulk set also runs through convertToFloatArray rather than a direct
        // assignment.
        this.value = ValueConverter.convertToFloatArray(value);
    }

    @Override
    protected void setDoublesImpl(double[] value) {
        // Each double is brought down to float by the converter while building the new array.
        this.value = ValueConverter.convertToFloatArray(value);
    }

    @Override
    protected void setStringsImpl(String[] value) {
        // A failing string conversion throws before the assignment, so the previous array stays.
        this.value = ValueConverter.convertToFloatArray(value);
    }

    @Override
    protected void setEnumItemsImpl(EnumItem[] value) {
        // Enum items and item sets become floats through ValueConverter; no enumeration type is
        // kept in this class.
        this.value = ValueConverter.convertToFloatArray(value);
    }

    @Override
    protected void setEnumItemSetsImpl(EnumItemSet[] value) {
        this.value = ValueConverter.convertToFloatArray(value);
    }
}
