package cern.japc.spi.value.simple;

import cern.japc.EnumItem;
import cern.japc.EnumItemSet;
import cern.japc.EnumType;
import cern.japc.ValueType;
import cern.japc.spi.value.SimpleParameterValueImpl;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Implementation of arrays containing enumeration item sets.
 */
public class EnumSetArrayValue extends AbstractArrayValue implements Serializable, Cloneable {

	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -6736408670952059664L;

	/**
	 * Used by the per-index byte, int, long and short setters and by several array Impl setters.
	 * It is null after the no-argument constructor.
	 */
	private EnumType type;

	private EnumItemSet[] value;

	public EnumSetArrayValue() {
		super(ValueType.ENUM_SET_ARRAY);
	}

	/**
	 * Constructs a new <code>EnumSetArrayValue</code> with
	 * {@link ValueType#ENUM_SET_ARRAY} with an undefined array length. Setters
	 * and getters can safely be used with the exception that string values
	 * can be set only if enumeration type has been already specified.
	 * 
	 * @param enumType
	 *                Enumeration type.
	 */
	public EnumSetArrayValue(EnumType enumType) {
		this(ValueType.ENUM_SET_ARRAY, enumType);
	}

	public EnumSetArrayValue(EnumItemSet[] value) {
		this(ValueType.ENUM_SET_ARRAY, value);
	}

	public EnumSetArrayValue(EnumItemSet[] value, int[] dimensions) {
		this(ValueType.ENUM_SET_ARRAY_2D, value, dimensions);
	}

	protected EnumSetArrayValue(ValueType valueType, EnumType enumType) {
		super(valueType);
		this.type = enumType;
	}

	protected EnumSetArrayValue(ValueType type, EnumItemSet[] value) {
		// The array length is read before the consistency check, so a null array throws
		// NullPointerException here.
		super(type, value.length);
		checkEnumTypeConsitency(value);
		// The consistency check guarantees value[0] is non-null, so no guard is needed before
		// reading its type.
		this.type = value[0].getEnumType();
		// Stored by reference, so the caller's later writes to this array show through.
		this.value = value;
	}

	protected EnumSetArrayValue(ValueType type, EnumItemSet[] value, int[] dimensions) {
		super(type, dimensions);
		checkEnumTypeConsitency(value);
		this.type = value[0].getEnumType();
		this.value = value;
	}

	/**
	 * Requires a non-null, non-empty array with no null sets, all sharing the first set's
	 * EnumType. For example, [s, null] fails on the null element.
	 */
	private static void checkEnumTypeConsitency(EnumItemSet[] items) {
		if (items == null || items.length == 0) {
			throw new IllegalArgumentException("There are no enumeration sets inside the array!");
		}
		EnumItemSet first = null;
		for (EnumItemSet ei : items) {
			if (ei == null) {
				throw new IllegalArgumentException("Elements inside the enumeration set array cannot be null!");
			}
			if (first == null) {
				first = ei;
			} else {
				if (!first.getEnumType().equals(ei.getEnumType())) {
					throw new IllegalArgumentException("All enumeration sets must be of the same enumeration type!");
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
		if (!super.equals(obj)) {
			return false;
		}
		// A SimpleParameterValueImpl has already been compared in full: super.equals hands the
		// comparison to the wrapper, which compares its wrapped value, sets included.
		if (obj instanceof SimpleParameterValueImpl) {
			return true;
		}
		if (!(obj instanceof EnumSetArrayValue)) {
			return false;
		}
		EnumSetArrayValue other = (EnumSetArrayValue) obj;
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
			// The superclass hash is multiplied by 59 and combined with either a fixed constant
			// for a missing array or the element hash.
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
		EnumSetArrayValue editor = (EnumSetArrayValue) super.clone();
		if (value != null) {
			// The copy gets its own array slots, but the EnumItemSet instances are shared with the
			// original.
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
		// Reports 0 until an array exists.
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
	 * otherwise the enumeration item sets.
	 *
	 * @return the value as an object.
	 */
	@Override
	public Object getObject() {
		if (getValueType().isArray2d()) {
			return getArray2D();
		} else {
			return getEnumItemSets();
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
	 * Returns the enumeration item sets.
	 *
	 * @return array of enumeration item sets.
	 */
	@Override
	public EnumItemSet[] getEnumItemSets() {
		// A mutable value exposes its backing array directly. An immutable value returns a copy so
		// its contents cannot be changed through the result.
		if (isMutable()) {
			return value;
		} else {
			return value == null ? null : value.clone();
		}
	}

	/**
	 * Returns the enumeration item set from the specified index.
	 *
	 * @return value at specified index.
	 */
	@Override
	public EnumItemSet getEnumItemSet(int index) {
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
		// After the mutability check, this always throws because no per-index conversion exists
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
		// This bounds check precedes conversion. If no array is set, reading this.value.length
		// throws NullPointerException.
		if (index < 0 || index > this.value.length - 1) {
			throw new IndexOutOfBoundsException("index is out of bounds");
		}
		this.value[index] = ValueConverter.convertToEnumItemSet(value, type);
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
		this.value[index] = ValueConverter.convertToEnumItemSet(value, type);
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
		this.value[index] = ValueConverter.convertToEnumItemSet(value, type);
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
		this.value[index] = ValueConverter.convertToEnumItemSet(value, type);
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
		// Unlike the numeric per-index setters, the string is converted without the stored type.
		this.value[index] = ValueConverter.convertToEnumItemSet(value);
	}

	/**
	 * Sets the enumeration item set at the specified index.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setEnumItemSet(int index, EnumItemSet value) {
		checkMutable();
		// There is no explicit bounds check and no check that the set's type matches the other
		// elements.
		this.value[index] = ValueConverter.convertToEnumItemSet(value);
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
		// Replaces the whole array with the converter's result, so the previous length is not
		// kept.
		this.value = ValueConverter.convertToEnumItemSetArray(value);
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
		this.value = ValueConverter.convertToEnumItemSetArray(value, type);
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
		this.value = ValueConverter.convertToEnumItemSetArray(value);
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
		this.value = ValueConverter.convertToEnumItemSetArray(value);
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
		this.value = ValueConverter.convertToEnumItemSetArray(value, type);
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
		this.value = ValueConverter.convertToEnumItemSetArray(value, type);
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
		this.value = ValueConverter.convertToEnumItemSetArray(value, type);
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
		this.value = ValueConverter.convertToEnumItemSetArray(value);
		changeToArray(this.value.length);
	}

	/**
	 * Sets the enumeration item sets.
	 *
	 * @throws JapcMutableException
	 *                 if called upon immutable value.
	 */
	@Override
	public void setEnumItemSets(EnumItemSet[] value) {
		checkMutable();
		// The new sets are validated, and their type is kept for later per-index conversions.
		checkEnumTypeConsitency(value);
		this.type = value[0].getEnumType();
		this.value = ValueConverter.convertToEnumItemSetArray(value);
		changeToArray(this.value.length);
	}

	/**
	 * These Impl setters perform no mutability check of their own.
	 */
	@Override
	protected void setBooleansImpl(boolean[] value) {
		this.value = ValueConverter.convertToEnumItemSetArray(value);
	}

	@Override
	protected void setBytesImpl(byte[] value) {
		// Only bytes, ints, longs and shorts are converted against the stored type. Strings and
		// the other inputs are converted without it.
		this.value = ValueConverter.convertToEnumItemSetArray(value, type);
	}

	@Override
	protected void setDoublesImpl(double[] value) {
		this.value = ValueConverter.convertToEnumItemSetArray(value);
	}

	@Override
	protected void setFloatsImpl(float[] value) {
		this.value = ValueConverter.convertToEnumItemSetArray(value);
	}

	@Override
	protected void setIntsImpl(int[] value) {
		this.value = ValueConverter.convertToEnumItemSetArray(value, type);
	}

	@Override
	protected void setLongsImpl(long[] value) {
		this.value = ValueConverter.convertToEnumItemSetArray(value, type);
	}

	@Override
	protected void setShortsImpl(short[] value) {
		this.value = ValueConverter.convertToEnumItemSetArray(value, type);
	}

	@Override
	protected void setStringsImpl(String[] value) {
		this.value = ValueConverter.convertToEnumItemSetArray(value);
	}

	@Override
	protected void setEnumItemsImpl(EnumItem[] value) {
		this.value = ValueConverter.convertToEnumItemSetArray(value);
	}

	@Override
	protected void setEnumItemSetsImpl(EnumItemSet[] value) {
		this.value = ValueConverter.convertToEnumItemSetArray(value);
		// As in setEnumItemSets, the sets' type is kept for later per-index conversions.
		if (value != null && value.length > 0 && value[0] != null) {
			this.type = value[0].getEnumType();
		}
	}

}
