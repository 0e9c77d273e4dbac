/*
 * Gives array-shaped values the whole scalar, array, range, string and 2D accessor surface, built
 * on per-element getters such as getBoolean(int) and on getLength(). Shape is kept in dimensions
 * as {rows, columns}, and a 1D value is stored as {1, length}. Every typed setter runs the same
 * three steps: checkMutable(), the subclass's *Impl method that stores the data, then
 * changeToArray or changeToArray2d, which records the new shape and switches the value type to the
 * 1D or 2D array type of the component type. Scalar getters read element 0, and scalar setters
 * replace the content with a one-element array. The string form joins the elements and groups them
 * by row when the value type is 2D.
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

import java.io.Serializable;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * This abstract class is used for a default implementation of the {@link cern.japc.Value} interface for array
 * values, where each value type should have it's own implementation of this class.
 * 
 */

public abstract class AbstractArrayValue extends AbstractSimpleValue implements Serializable, Cloneable {
    private static final long serialVersionUID = 6963385904935694809L;
    /**
     * Identity hash of a new Object, taken once when the class loads. It is fixed within one run,
     * so equal values still hash alike, but it can differ between runs and should not be
     * persisted.
     */
    protected static final int NULL_ARRAY_HASHCODE = new Object().hashCode();
    /**
     * Index 0 is the row count and index 1 the column count. It stays null after the
     * single-argument constructor until a setter runs, and getRowCount and getColumnCount then
     * return 0.
     */
    private int[] dimensions;

    /**
     * Leaves dimensions null, so the string and 2D helpers that read dimensions[1] need a setter
     * to run first.
     */
    public AbstractArrayValue(ValueType valueType) {
        super(valueType);
    }

    /**
     * Creates new AbstractValue for 1 dimensional arrays with the given value type and the given length.
     */
    public AbstractArrayValue(ValueType valueType, int length) {
        super(valueType);
        // For example, length 5 gives {1, 5}: one row of five columns.
        this.dimensions = new int[] { 1, length };
    }

    /**
     * Creates new AbstractValue for 2 dimensional arrays with the given value type and the given dimensions.
     */
    protected AbstractArrayValue(ValueType valueType, int[] dimensions) {
        super(valueType);
        // The caller's array is stored by reference, so later changes the caller makes to it
        // change this value's shape.
        this.dimensions = dimensions;
    }

    /**
     * Chooses the layout from the value type, not from dimensions, so a 2D type gets bracketed
     * rows even if dimensions holds a single row.
     */
    public String getString() {
        String[] stringArray = getStrings();
        if (getValueType().isArray2d()) {
            return getStringRepresentation2D(stringArray);
        }
        return getStringRepresentation1D(stringArray);
    }

    /**
     * Takes at most maxElementsNumber leading elements, capped at the length by getStrings(int,
     * int), and the helpers report the rest as a count. With ten elements and a maximum of 3, the
     * 1D result is "a, b, c... [7 more item(s)]".
     */
    protected String getStringRepresentation(int maxElementsNumber) {
        String[] stringArray = getStrings(0, maxElementsNumber);
        if (getValueType().isArray2d()) {
            return getStringRepresentation2D(stringArray);
        }
        return getStringRepresentation1D(stringArray);
    }

    /**
     * Each scalar getter checks the length first, so an empty array raises
     * ValueConversionException rather than whatever getBoolean(0) would do on an index that
     * doesn't exist.
     */
    public final boolean getBoolean() {
        if (getLength() == 0) {
            throw new ValueConversionException("The array is of size 0 and no value can be returned");
        }
        return getBoolean(0);
    }

    public final byte getByte() {
        if (getLength() == 0) {
            throw new ValueConversionException("The array is of size 0 and no value can be returned");
        }
        return getByte(0);
    }

    public final double getDouble() {
        if (getLength() == 0) {
            throw new ValueConversionException("The array is of size 0 and no value can be returned");
        }
        return getDouble(0);
    }

    public final float getFloat() {
        if (getLength() == 0) {
            throw new ValueConversionException("The array is of size 0 and no value can be returned");
        }
        return getFloat(0);
    }

    public final int getInt() {
        if (getLength() == 0) {
            throw new ValueConversionException("The array is of size 0 and no value can be returned");
        }
        return getInt(0);
    }

    public final long getLong() {
        if (getLength() == 0) {
            throw new ValueConversionException("The array is of size 0 and no value can be returned");
        }
        return getLong(0);
    }

    public final short getShort() {
        if (getLength() == 0) {
            throw new ValueConversionException("The array is of size 0 and no value can be returned");
        }
        return getShort(0);
    }

    /**
     * Always throws, as do the three getters below, because array values offer no conversion to a
     * single enum, enum set, discrete function or function list.
     */
    public EnumItem getEnumItem() {
        throw ValueConverter.conversionNotPossibleException(getValueType(), ValueType.ENUM);
    }

    public EnumItemSet getEnumItemSet() {
        throw ValueConverter.conversionNotPossibleException(getValueType(), ValueType.ENUM_SET);
    }

    public DiscreteFunction getDiscreteFunction() {
        throw ValueConverter.conversionNotPossibleException(getValueType(), ValueType.DISCRETE_FUNCTION);
    }

    public DiscreteFunctionList getDiscreteFunctionList() {
        throw ValueConverter.conversionNotPossibleException(getValueType(), ValueType.DISCRETE_FUNCTION_LIST);
    }

    /**
     * Returns the stored array directly when the whole range is asked for. Otherwise length is
     * capped at the elements from the start index on; for example, start 2 with length 3 copies
     * elements 2, 3 and 4, or only 2 and 3 when there are four.
     */
    public final boolean[] getBooleans(int startIndex, int length) {
        if ((startIndex == 0) && (length == getLength()))
            return getBooleans();
        // When startIndex is past the end, the difference is negative and the allocation below
        // throws NegativeArraySizeException. A startIndex equal to the length gives an empty
        // array.
        length = Math.min(getLength() - startIndex, length);
        boolean[] result = new boolean[length];
        // The post-increment moves the source index in step with i, so result[i] holds element
        // startIndex + i.
        for (int i = 0; i < length; i++)
            result[i] = getBoolean(startIndex++);
        return result;
    }

    /**
     * Unlike the other range getters this one is not final, so a subclass may replace it.
     */
    public byte[] getBytes(int startIndex, int length) {
        if ((startIndex == 0) && (length == getLength()))
            return getBytes();
        length = Math.min(getLength() - startIndex, length);
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++)
            result[i] = getByte(startIndex++);
        return result;
    }

    public final double[] getDoubles(int startIndex, int length) {
        if ((startIndex == 0) && (length == getLength()))
            return getDoubles();
        length = Math.min(getLength() - startIndex, length);
        double[] result = new double[length];
        for (int i = 0; i < length; i++)
            result[i] = getDouble(startIndex++);
        return result;
    }

    public final float[] getFloats(int startIndex, int length) {
        if ((startIndex == 0) && (length == getLength()))
            return getFloats();
        length = Math.min(getLength() - startIndex, length);
        float[] result = new float[length];
        for (int i = 0; i < length; i++)
            result[i] = getFloat(startIndex++);
        return result;
    }

    public final int[] getInts(int startIndex, int length) {
        if ((startIndex == 0) && (length == getLength()))
            return getInts();
        length = Math.min(getLength() - startIndex, length);
        int[] result = new int[length];
        for (int i = 0; i < length; i++)
            result[i] = getInt(startIndex++);
        return result;
    }

    public final long[] getLongs(int startIndex, int length) {
        if ((startIndex == 0) && (length == getLength()))
            return getLongs();
        length = Math.min(getLength() - startIndex, length);
        long[] result = new long[length];
        for (int i = 0; i < length; i++)
            result[i] = getLong(startIndex++);
        return result;
    }

    public final short[] getShorts(int startIndex, int length) {
        if ((startIndex == 0) && (length == getLength()))
            return getShorts();
        length = Math.min(getLength() - startIndex, length);
        short[] result = new short[length];
        for (int i = 0; i < length; i++)
            result[i] = getShort(startIndex++);
        return result;
    }

    public final String[] getStrings(int startIndex, int length) {
        if ((startIndex == 0) && (length == getLength()))
            return getStrings();
        length = Math.min(getLength() - startIndex, length);
        String[] result = new String[length];
        for (int i = 0; i < length; i++)
            result[i] = getString(startIndex++);
        return result;
    }

    /**
     * Uses getEnumItems() and getEnumItem(int), neither of which this class defines, and not the
     * throwing getEnumItem() above.
     */
    public EnumItem[] getEnumItems(int startIndex, int length) {
        if ((startIndex == 0) && (length == getLength()))
            return getEnumItems();
        length = Math.min(getLength() - startIndex, length);
        EnumItem[] result = new EnumItem[length];
        for (int i = 0; i < length; i++)
            result[i] = getEnumItem(startIndex++);
        return result;
    }

    /**
     * Same pattern as getEnumItems, using getEnumItemSets() and getEnumItemSet(int).
     */
    public EnumItemSet[] getEnumItemSets(int startIndex, int length) {
        if ((startIndex == 0) && (length == getLength()))
            return getEnumItemSets();
        length = Math.min(getLength() - startIndex, length);
        EnumItemSet[] result = new EnumItemSet[length];
        for (int i = 0; i < length; i++)
            result[i] = getEnumItemSet(startIndex++);
        return result;
    }

    /**
     * Builds a new array from getBoolean(i) calls. These whole-array getters are not final, so
     * subclasses may supply a more direct version, and the range getters defer to them for a full
     * range.
     */
    public boolean[] getBooleans() {
        int length = getLength();
        boolean[] result = new boolean[length];
        for (int i = 0; i < length; i++)
            result[i] = getBoolean(i);
        return result;
    }

    public byte[] getBytes() {
        int length = getLength();
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++)
            result[i] = getByte(i);
        return result;
    }

    public double[] getDoubles() {
        int length = getLength();
        double[] result = new double[length];
        for (int i = 0; i < length; i++)
            result[i] = getDouble(i);
        return result;
    }

    public float[] getFloats() {
        int length = getLength();
        float[] result = new float[length];
        for (int i = 0; i < length; i++)
            result[i] = getFloat(i);
        return result;
    }

    public int[] getInts() {
        int length = getLength();
        int[] result = new int[length];
        for (int i = 0; i < length; i++)
            result[i] = getInt(i);
        return result;
    }

    public long[] getLongs() {
        int length = getLength();
        long[] result = new long[length];
        for (int i = 0; i < length; i++)
            result[i] = getLong(i);
        return result;
    }

    public short[] getShorts() {
        int length = getLength();
        short[] result = new short[length];
        for (int i = 0; i < length; i++)
            result[i] = getShort(i);
        return result;
    }

    public String[] getStrings() {
        int length = getLength();
        String[] result = new String[length];
        for (int i = 0; i < length; i++)
            result[i] = getString(i);
        return result;
    }

    public int getRowCount() {
        // Returns 1 for any 1D value, because changeToArray stores {1, length}.
        return (dimensions != null && dimensions.length > 0) ? dimensions[0] : 0;
    }

    public int getColumnCount() {
        return (dimensions != null && dimensions.length > 1) ? dimensions[1] : 0;
    }

    public Array2D getArray2D() {
        // Passes this value and the live dimensions array, so the view reads elements through this
        // object.
        return new Array2DImpl(this, dimensions);
    }

    /**
     * Each scalar setter goes through the array setter, so the value becomes a 1D array of one
     * element with dimensions {1, 1}, even if it was 2D before.
     */
    public void setBoolean(boolean value) {
        setBooleans(new boolean[] { value });
    }

    public void setByte(byte value) {
        setBytes(new byte[] { value });
    }

    public void setDouble(double value) {
        setDoubles(new double[] { value });
    }

    public void setFloat(float value) {
        setFloats(new float[] { value });
    }

    public void setInt(int value) {
        setInts(new int[] { value });
    }

    public void setLong(long value) {
        setLongs(new long[] { value });
    }

    public void setShort(short value) {
        setShorts(new short[] { value });
    }

    public void setString(String value) {
        // Splits on commas. "a,,b" yields "a" and "b" because empty tokens are dropped, "a, b"
        // yields "a" and " b" untrimmed, and null or "" yields an empty array.
        setStrings(convertToStringArray(value, ","));
    }

    public void setEnumItem(EnumItem value) {
        // The mutability check runs before the conversion error, so an immutable value reports
        // immutability first. The three setters below follow the same order.
        checkMutable();
        throw ValueConverter.conversionNotPossibleException(ValueType.ENUM, getValueType());
    }

    public void setEnumItemSet(EnumItemSet value) {
        checkMutable();
        throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET, getValueType());
    }

    public void setDiscreteFunction(DiscreteFunction value) {
        checkMutable();
        throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION, getValueType());
    }

    public void setDiscreteFunctionList(DiscreteFunctionList value) {
        checkMutable();
        throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION_LIST, getValueType());
    }

    public final void setBooleans(boolean[] value) {
        // The length is read only after setBooleansImpl returns, so the shape and type change only
        // once the data has been stored. The other array setters keep the same order.
        checkMutable();
        setBooleansImpl(value);
        changeToArray(value.length);
    }

    public final void setBytes(byte[] value) {
        checkMutable();
        setBytesImpl(value);
        changeToArray(value.length);
    }

    public final void setDoubles(double[] value) {
        checkMutable();
        setDoublesImpl(value);
        changeToArray(value.length);
    }

    public final void setFloats(float[] value) {
        checkMutable();
        setFloatsImpl(value);
        changeToArray(value.length);
    }

    public final void setInts(int[] value) {
        checkMutable();
        setIntsImpl(value);
        changeToArray(value.length);
    }

    public final void setLongs(long[] value) {
        checkMutable();
        setLongsImpl(value);
        changeToArray(value.length);
    }

    public final void setShorts(short[] value) {
        checkMutable();
        setShortsImpl(value);
        changeToArray(value.length);
    }

    public final void setStrings(String[] value) {
        checkMutable();
        setStringsImpl(value);
        changeToArray(value.length);
    }

    /**
     * Stores the flat data, then adopts the given {rows, columns} array by reference. The product
     * of the two dimensions is not compared with value.length here.
     */
    public final void setBooleans2D(boolean[] value, int[] dimensions) {
        checkMutable();
        setBooleansImpl(value);
        changeToArray2d(dimensions);
    }

    public final void setBytes2D(byte[] value, int[] dimensions) {
        checkMutable();
        setBytesImpl(value);
        changeToArray2d(dimensions);
    }

    public final void setDoubles2D(double[] value, int[] dimensions) {
        checkMutable();
        setDoublesImpl(value);
        changeToArray2d(dimensions);
    }

    public final void setFloats2D(float[] value, int[] dimensions) {
        checkMutable();
        setFloatsImpl(value);
        changeToArray2d(dimensions);
    }

    public final void setInts2D(int[] value, int[] dimensions) {
        checkMutable();
        setIntsImpl(value);
        changeToArray2d(dimensions);
    }

    public final void setLongs2D(long[] value, int[] dimensions) {
        checkMutable();
        setLongsImpl(value);
        changeToArray2d(dimensions);
    }

    public final void setShorts2D(short[] value, int[] dimensions) {
        checkMutable();
        setShortsImpl(value);
        changeToArray2d(dimensions);
    }

    public final void setStrings2D(String[] value, int[] dimensions) {
        checkMutable();
        setStringsImpl(value);
        changeToArray2d(dimensions);
    }

    /**
     * Only a 2D form exists here for enum items and enum item sets, and it uses setEnumItemsImpl
     * directly.
     */
    public final void setEnumItems2D(EnumItem[] value, int[] dimensions) {
        checkMutable();
        setEnumItemsImpl(value);
        changeToArray2d(dimensions);
    }

    public final void setEnumItemSets2D(EnumItemSet[] value, int[] dimensions) {
        checkMutable();
        setEnumItemSetsImpl(value);
        changeToArray2d(dimensions);
    }

    public boolean equals(final Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // A SimpleParameterValueImpl has already been compared in full: the superclass hands the
        // comparison to the wrapper, which compares its wrapped value, dimensions included.
        if (obj instanceof SimpleParameterValueImpl) {
            return true;
        }
        // Non-array values fail here, even when the superclass comparison passed.
        if (!(obj instanceof AbstractArrayValue)) {
            return false;
        }
        final AbstractArrayValue other = (AbstractArrayValue) obj;
        // Shape counts toward equality: the same six elements as {2, 3} and as {3, 2} are not
        // equal. Two null dimensions compare equal.
        return Arrays.equals(dimensions, other.dimensions);
    }

    public int hashCode() {
        int hashCode = super.hashCode();
        // Dimensions are left out, so values that differ only in shape share a hash code. This
        // stays consistent with equals, because equal values also have equal superclass hashes.
        hashCode = hashCode * 83 + NULL_ARRAY_HASHCODE;
        return hashCode;
    }

    protected void changeToArray(int length) {
        // Any earlier 2D shape is discarded, so writing a 2D value through a 1D setter flattens it
        // to one row.
        dimensions = new int[] { 1, length };
        // Each test reads the current value type again, and a component type that matches none of
        // the ten cases leaves the value type unchanged. For example, a value whose component type
        // is DOUBLE becomes DOUBLE_ARRAY.
        if (getValueType().getComponentType() == ValueType.BOOLEAN) {
            setValueType(ValueType.BOOLEAN_ARRAY);
        }
        if (getValueType().getComponentType() == ValueType.BYTE) {
            setValueType(ValueType.BYTE_ARRAY);
        }
        if (getValueType().getComponentType() == ValueType.DOUBLE) {
            setValueType(ValueType.DOUBLE_ARRAY);
        }
        if (getValueType().getComponentType() == ValueType.FLOAT) {
            setValueType(ValueType.FLOAT_ARRAY);
        }
        if (getValueType().getComponentType() == ValueType.INT) {
            setValueType(ValueType.INT_ARRAY);
        }
        if (getValueType().getComponentType() == ValueType.LONG) {
            setValueType(ValueType.LONG_ARRAY);
        }
        if (getValueType().getComponentType() == ValueType.SHORT) {
            setValueType(ValueType.SHORT_ARRAY);
        }
        if (getValueType().getComponentType() == ValueType.STRING) {
            setValueType(ValueType.STRING_ARRAY);
        }
        if (getValueType().getComponentType() == ValueType.ENUM) {
            setValueType(ValueType.ENUM_ARRAY);
        }
        if (getValueType().getComponentType() == ValueType.ENUM_SET) {
            setValueType(ValueType.ENUM_SET_ARRAY);
        }
    }

    protected void changeToArray2d(int[] dims) {
        // dims is kept as given, not copied, and later reads of dimensions[1] rely on it having at
        // least two entries.
        dimensions = dims;
        // Same mapping as changeToArray, but to the 2D array types. For example, component type
        // INT gives INT_ARRAY_2D.
        if (getValueType().getComponentType() == ValueType.BOOLEAN) {
            setValueType(ValueType.BOOLEAN_ARRAY_2D);
        }
        if (getValueType().getComponentType() == ValueType.BYTE) {
            setValueType(ValueType.BYTE_ARRAY_2D);
        }
        if (getValueType().getComponentType() == ValueType.DOUBLE) {
            setValueType(ValueType.DOUBLE_ARRAY_2D);
        }
        if (getValueType().getComponentType() == ValueType.FLOAT) {
            setValueType(ValueType.FLOAT_ARRAY_2D);
        }
        if (getValueType().getComponentType() == ValueType.INT) {
            setValueType(ValueType.INT_ARRAY_2D);
        }
        if (getValueType().getComponentType() == ValueType.LONG) {
            setValueType(ValueType.LONG_ARRAY_2D);
        }
        if (getValueType().getComponentType() == ValueType.SHORT) {
            setValueType(ValueType.SHORT_ARRAY_2D);
        }
        if (getValueType().getComponentType() == ValueType.STRING) {
            setValueType(ValueType.STRING_ARRAY_2D);
        }
        if (getValueType().getComponentType() == ValueType.ENUM) {
            setValueType(ValueType.ENUM_ARRAY_2D);
        }
        if (getValueType().getComponentType() == ValueType.ENUM_SET) {
            setValueType(ValueType.ENUM_SET_ARRAY_2D);
        }
    }

    static final String[] convertToStringArray(String value, String separator) {
        if ((value == null) || (value.length() == 0))
            return new String[0];
        // Every character of separator is a delimiter of its own, and returnDelims false drops the
        // delimiters, so "1,2,,3" gives three tokens: "1", "2" and "3".
        StringTokenizer st = new StringTokenizer(value, separator, false);
        // countTokens sizes the array exactly, so the loop fills every slot.
        String[] result = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            result[i] = st.nextToken();
            i++;
        }
        return result;
    }

    protected abstract void setBooleansImpl(boolean[] value);

    protected abstract void setBytesImpl(byte[] value);

    protected abstract void setDoublesImpl(double[] value);

    protected abstract void setFloatsImpl(float[] value);

    protected abstract void setIntsImpl(int[] value);

    protected abstract void setLongsImpl(long[] value);

    protected abstract void setShortsImpl(short[] value);

    protected abstract void setStringsImpl(String[] value);

    protected abstract void setEnumItemsImpl(EnumItem[] value);

    protected abstract void setEnumItemSetsImpl(EnumItemSet[] value);

    /**
     * Joins the elements with ", ". If fewer elements were passed than the value holds, it appends
     * the count left out, so five elements given as two print "a, b... [3 more item(s)]".
     */
    private String getStringRepresentation1D(String[] stringArray) {
        if ((stringArray == null) || (stringArray.length == 0)) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append(stringArray[0]);
        for (int i = 1; i < stringArray.length; i++) {
            buffer.append(", ");
            buffer.append(stringArray[i]);
        }
        if (stringArray.length < getLength()) {
            buffer.append("... [");
            buffer.append(getLength() - stringArray.length);
            buffer.append(" more item(s)]");
        }

        return buffer.toString();
    }

    /**
     * Uses colNum to track the position within a row. When colNum reaches the column count, it
     * closes the row with "], [" unless this is the last element. For a 2 by 3 value holding 1 to
     * 6 the result is "[1, 2, 3], [4, 5, 6]".
     */
    private String getStringRepresentation2D(String[] stringArray) {
        if ((stringArray == null) || (stringArray.length == 0)) {
            return "";
        }
        StringBuilder buffer = new StringBuilder("[");
        int colNum = 1;
        for (int i = 0; i < stringArray.length; i++) {
            buffer.append(stringArray[i]);
            // Reads dimensions[1] directly, so this path needs dimensions to be set and to hold at
            // least two entries.
            if (colNum == dimensions[1]) {
                if (i < stringArray.length - 1) {
                    buffer.append("], [");
                }
                colNum = 1;
            } else {
                if (i < stringArray.length - 1) {
                    buffer.append(", ");
                }
                colNum++;
            }
        }
        // A truncated result gets no closing bracket. With six elements and the first four passed,
        // the output is "[1, 2, 3], [4... [2 more item(s)]".
        if (stringArray.length < getLength()) {
            buffer.append("... [");
            buffer.append(getLength() - stringArray.length);
            buffer.append(" more item(s)]");
        } else {
            buffer.append("]");
        }
        return buffer.toString();
    }
}
