package cern.japc.spi.value.simple;

import cern.japc.EnumItem;
import cern.japc.EnumItemSet;
import cern.japc.EnumType;
import cern.japc.ValueType;
import cern.japc.spi.value.SimpleParameterValueImpl;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Implementation of arrays containing enumeration items.
 */
public class EnumArrayValue extends AbstractArrayValue implements Serializable, Cloneable {

	private static final long serialVersionUID = -2044099030141866534L;

	/**
	 * Used by the per-index integer and string setters and the array Impl setters that pass it. It
	 * is null after the no-argument constructor and is filled from the first item when an item
	 * array is supplied, or from the item set at an index while it is null.
	 */
	private EnumType type;

	private EnumItem[] value;

	public EnumArrayValue() {
		super(ValueType.ENUM_ARRAY);
	}

	/**
	 * Constructs a new <code>EnumArrayValue</code> with
	 * {@link ValueType#ENUM_ARRAY} with an undefined array length. Setters
	 * and getters can safely be used with the exception that string values
	 * can be set only if enumeration type has been already specified.
	 * 
	 * @param enumType
	 *                Enumeration type.
	 */
	public EnumArrayValue(EnumType enumType) {
		this(ValueType.ENUM_ARRAY, enumType);
	}

	public EnumArrayValue(EnumItem[] value) {
		this(ValueType.ENUM_ARRAY, value);
	}

	public EnumArrayValue(EnumItem[] value, int[] dimensions) {
		this(ValueType.ENUM_ARRAY_2D, value, dimensions);
	}

	protected EnumArrayValue(ValueType valueType, EnumType enumType) {
		super(valueType);
		this.type = enumType;
	}

	protected EnumArrayValue(ValueType type, EnumItem[] value) {
		// The array length is read before the consistency check, so a null array fails here with
		// NullPointerException instead of IllegalArgumentException.
		super(type, value.length);
		checkEnumTypeConsitency(value);
		if (value[0] != null) {
			this.type = value[0].getEnumType();
		}
		// The caller's array is kept by reference, not copied, so later writes to it change this
		// value.
		this.value = value;
	}

	protected EnumArrayValue(ValueType type, EnumItem[] value, int[] dimensions) {
		super(type, dimensions);
		checkEnumTypeConsitency(value);
		if (value[0] != null) {
			this.type = value[0].getEnumType();
		}
		this.value = value;
	}

	/**
	 * Requires a non-null, non-empty array with no null elements, all sharing the first element's
	 * EnumType. For example, [a, null] fails on the null, and [a, b] fails when b's type differs
	 * from a's.
	 */
	private static void checkEnumTypeConsitency(EnumItem[] items) {
		if (items == null || items.length == 0) {
			throw new IllegalArgumentException("There are no enumerations inside the array!");
		}
		EnumItem first = null;
		for (EnumItem ei : items) {
			if (ei == null) {
				throw new IllegalArgumentException("Elements inside the enumeration array cannot be null!");
			}
			if (first == null) {
				first = ei;
			} else {
				if (!first.getEnumType().equals(ei.getEnumType())) {
					throw new IllegalArgumentException("All enumerations must be of the same enumeration type!");
				}
			}
		}
	}

	/**
	 * Checks the equality of two instances. This method is consistent even
	 * when one parameter is a mutable value and its pair is immutable.
	 * 
	 * @see Object#equals(Object)
	 * @param obj
	 *                the reference object with which to compare.
	 * @return <code>true</code> if this object is the same as the obj
	 *         argument; <code>false</code> otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		// The superclass comparison runs first, so the checks below only refine a match it has
		// already accepted.
		if (!super.equals(obj)) {
			return false;
		}
		// A SimpleParameterValueImpl has already been compared in full: super.equals hands the
		// comparison to the wrapper, which compares its wrapped value, items included.
		if (obj instanceof SimpleParameterValueImpl) {
			return true;
		}
		if (!(obj instanceof EnumArrayValue)) {
			return false;
		}
		EnumArrayValue other = (EnumArrayValue) obj;
		return Arrays.equals(value, other.value);
	}

	/**
	 * Generates hash code for this value. This method is consistent in
	 * <code>equals</code> and <code>hashCode</code> methods even when
	 * one parameter is a mutable value and its pair is immutable.
	 * 
	 * @see Object#hashCode()
	 * @return hash code for this value.
	 */
	@Override
	public int hashCode() {
		int hashCode = super.hashCode();
		if (value == null) {
			// The 59 multiplier combines the superclass hash with the array's, with a fixed
			// constant standing in for a missing array.
			return hashCode * 59 + NULL_ARRAY_HASHCODE;
		}
		return hashCode * 59 + Arrays.hashCode(value);
	}

	/**
	 * Clone mutable part of the simple value.
	 * 
	 * @see cern.japc.value.SimpleValue#clone()
	 */
	@Override
	public Object clone() {
		EnumArrayValue editor = (EnumArrayValue) super.clone();
		if (value != null) {
			// Array clone is shallow, so the copy has its own slots but shares the EnumItem
			// instances.
			editor.value = value.clone();
		}
		return editor;
	}

	/**
	 * Returns the number of elements.
	 * 
	 * @return number of elements.
	 */
	@Override
	public int getLength() {
		// Reports 0 while no array has been set, as after the EnumType constructor.
		return value == null ? 0 : value.length;
	}

	/**
	 * Returns the boolean from the specified index.
	 *
	 * @return value at specified index.
	 */
	@Override
	public boolean getBoolean(int index) {
		return ValueConverter.convertToBoolean(value[index]);
	}

	/**
	 * Returns the byte from the specified index.
	 *
	 * @return value at specified index.
	 */
	@Override
	public byte getByte(int index) {
		return ValueConverter.convertToByte(value[index]);
	}

	/**
	 * Returns the double from the specified index.
	 *
	 * @return value at specified index.
	 */
	@Override
	public double getDouble(int index) {
		return ValueConverter.convertToDouble(value[index]);
	}

	/**
	 * Returns the float from the specified index.
	 *
	 * @return value at specified index.
	 */
	@Override
	public float getFloat(int index) {
		return ValueConverter.convertToFloat(value[index]);
	}

	/**
	 * Returns the int from the specified index.
	 *
	 * @return value at specified index.
	 */
	@Override
	public int getInt(int index) {
		return ValueConverter.convertToInt(value[index]);
	}

	/**
	 * Returns the long from the specified index.
	 *
	 * @return value at specified index.
	 */
	@Override
	public long getLong(int index) {
		return ValueConverter.convertToLong(value[index]);
	}

	/**
	 * Returns the short from the specified index.
	 *
	 * @return value at specified index.
	 */
	@Override
	public short getShort(int index) {
		return ValueConverter.convertToShort(value[index]);
	}

	/**
	 * Returns the string from the specified index.
	 *
	 * @return value at specified index.
	 */
	@Override
	public String getString(int index) {
		return ValueConverter.convertToString(value[index]);
	}

	/**
	 * Returns the whole value as an object: the 2D array for 2D values,
	 * otherwise the enumeration items.
	 *
	 * @return the value as an object.
	 */
	@Override
	public Object getObject() {
		if (getValueType().isArray2d()) {
			return getArray2D();
		} else {
			return getEnumItems();
		}
	}

	/**
	 * Returns the object at given index.
	 *
	 * @return object at given index.
	 * @throws IndexOutOfBoundsException
	 *                 if index is out of bounds.
	 */
	@Override
	public Object getObject(int index) {
		return value[index];
	}

	/**
	 * Returns the enumeration items.
	 *
	 * @return array of enumeration items.
	 */
	@Override
	public EnumItem[] getEnumItems() {
		// A mutable value hands out its backing array, so writes to it go through. An immutable
		// one returns a copy to keep its contents fixed.
		if (isMutable()) {
			return value;
		} else {
			return value == null ? null : value.clone();
		}
	}

	/**
	 * Returns the enumeration item from the specified index.
	 *
	 * @return value at specified index.
	 */
	@Override
	public EnumItem getEnumItem(int index) {
		return value[index];
	}

	/**
	 * Sets the boolean at the specified index.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setBoolean(int index, boolean value) {
		checkMutable();
		// After the mutability check, this always throws, because no per-index conversion exists
		// for this input.
		throw ValueConverter.conversionNotPossibleException(ValueType.BOOLEAN, getValueType());
	}

	/**
	 * Sets the byte at the specified index.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setByte(int index, byte value) {
		checkMutable();
		// This explicit bounds check runs before any conversion. If no array has been set, reading
		// this.value.length throws NullPointerException.
		if (index < 0 || index > this.value.length - 1) {
			throw new IndexOutOfBoundsException("index is out of bounds");
		}
		// Converts against the stored type, so the result depends on which EnumType was set at
		// construction.
		this.value[index] = ValueConverter.convertToEnumItem(value, type);
	}

	/**
	 * Sets the double at the specified index.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setDouble(int index, double value) {
		checkMutable();
		throw ValueConverter.conversionNotPossibleException(ValueType.DOUBLE, getValueType());
	}

	/**
	 * Sets the float at the specified index.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setFloat(int index, float value) {
		checkMutable();
		throw ValueConverter.conversionNotPossibleException(ValueType.FLOAT, getValueType());
	}

	/**
	 * Sets the int at the specified index.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setInt(int index, int value) {
		checkMutable();
		if (index < 0 || index > this.value.length - 1) {
			throw new IndexOutOfBoundsException("index is out of bounds");
		}
		this.value[index] = ValueConverter.convertToEnumItem(value, type);
	}

	/**
	 * Sets the long at the specified index.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setLong(int index, long value) {
		checkMutable();
		if (index < 0 || index > this.value.length - 1) {
			throw new IndexOutOfBoundsException("index is out of bounds");
		}
		this.value[index] = ValueConverter.convertToEnumItem(value, type);
	}

	/**
	 * Sets the short at the specified index.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setShort(int index, short value) {
		checkMutable();
		if (index < 0 || index > this.value.length - 1) {
			throw new IndexOutOfBoundsException("index is out of bounds");
		}
		this.value[index] = ValueConverter.convertToEnumItem(value, type);
	}

	/**
	 * Sets the String at the specified index.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setString(int index, String value) {
		checkMutable();
		if (index < 0 || index > this.value.length - 1) {
			throw new IndexOutOfBoundsException("index is out of bounds");
		}
		this.value[index] = ValueConverter.convertToEnumItem(value, type);
	}

	/**
	 * Sets the enumeration item at the specified index.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setEnumItem(int index, EnumItem value) {
		checkMutable();
		// There is no explicit bounds check and no check that the item's type matches the other
		// elements. A value with no type yet takes the item's.
		this.value[index] = ValueConverter.convertToEnumItem(value);
		if (type == null && value != null) {
			type = value.getEnumType();
		}
	}

	/**
	 * Sets the boolean for all elements.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setBoolean(boolean value) {
		checkMutable();
		// Replaces the whole backing array with the converter's result, without consulting the
		// previous length or type.
		this.value = ValueConverter.convertToEnumItemArray(value);
	}

	/**
	 * Sets the byte for all elements.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setByte(byte value) {
		checkMutable();
		this.value = ValueConverter.convertToEnumItemArray(value, type);
		changeToArray(this.value.length);
	}

	/**
	 * Sets the double for all elements.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setDouble(double value) {
		checkMutable();
		this.value = ValueConverter.convertToEnumItemArray(value);
	}

	/**
	 * Sets the float for all elements.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setFloat(float value) {
		checkMutable();
		this.value = ValueConverter.convertToEnumItemArray(value);
	}

	/**
	 * Sets the int for all elements.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setInt(int value) {
		checkMutable();
		this.value = ValueConverter.convertToEnumItemArray(value, type);
		changeToArray(this.value.length);
	}

	/**
	 * Sets the long for all elements.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setLong(long value) {
		checkMutable();
		this.value = ValueConverter.convertToEnumItemArray(value, type);
		changeToArray(this.value.length);
	}

	/**
	 * Sets the short for all elements.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setShort(short value) {
		checkMutable();
		this.value = ValueConverter.convertToEnumItemArray(value, type);
		changeToArray(this.value.length);
	}

	/**
	 * Sets the String for all elements.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setString(String value) {
		checkMutable();
		this.value = ValueConverter.convertToEnumItemArray(new String[] { value }, type);
		changeToArray(this.value.length);
	}

	/**
	 * Sets the enumeration items.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setEnumItems(EnumItem[] value) {
		checkMutable();
		// The new items are validated, and their type is kept for later per-index conversions.
		checkEnumTypeConsitency(value);
		this.type = value[0].getEnumType();
		this.value = ValueConverter.convertToEnumItemArray(value);
		changeToArray(this.value.length);
	}

	/**
	 * Unlike the public setters, this performs no mutability check.
	 */
	@Override
	protected void setBooleansImpl(boolean[] value) {
		this.value = ValueConverter.convertToEnumItemArray(value);
	}

	@Override
	protected void setBytesImpl(byte[] value) {
		// Bytes, ints, longs, shorts and strings are converted against the stored type. Booleans,
		// doubles, floats and enumeration inputs are converted without it.
		this.value = ValueConverter.convertToEnumItemArray(value, type);
	}

	@Override
	protected void setDoublesImpl(double[] value) {
		this.value = ValueConverter.convertToEnumItemArray(value);
	}

	@Override
	protected void setFloatsImpl(float[] value) {
		this.value = ValueConverter.convertToEnumItemArray(value);
	}

	@Override
	protected void setIntsImpl(int[] value) {
		this.value = ValueConverter.convertToEnumItemArray(value, type);
	}

	@Override
	protected void setLongsImpl(long[] value) {
		this.value = ValueConverter.convertToEnumItemArray(value, type);
	}

	@Override
	protected void setShortsImpl(short[] value) {
		this.value = ValueConverter.convertToEnumItemArray(value, type);
	}

	@Override
	protected void setStringsImpl(String[] value) {
		this.value = ValueConverter.convertToEnumItemArray(value, type);
	}

	@Override
	protected void setEnumItemsImpl(EnumItem[] value) {
		this.value = ValueConverter.convertToEnumItemArray(value);
		// As in setEnumItems, the items' type is kept for later per-index conversions.
		if (value != null && value.length > 0 && value[0] != null) {
			this.type = value[0].getEnumType();
		}
	}

	@Override
	protected void setEnumItemSetsImpl(EnumItemSet[] value) {
		this.value = ValueConverter.convertToEnumItemArray(value);
	}

}
