/*
 * Converts values among the scalar primitives, their arrays, Strings, enum items and item sets,
 * and discrete functions. There is one static overload per source and target pair, so a caller
 * picks the conversion by the static type of the value it holds. Most array overloads work element
 * by element, by widening or through the matching scalar overload, so one element that fails a
 * range check or a parse aborts the whole array with a ValueConversionException. Pairs that have
 * no meaning throw the exception built by conversionNotPossibleException, and identity overloads
 * return their argument. Discrete functions and function lists are flattened to a counted double
 * layout and rebuilt from it. Longs can also be formatted as dates or hex through per-pattern
 * converters cached in a shared concurrent map.
 */
package cern.japc.spi.value.simple;

import cern.japc.BitPattern;
import cern.japc.DiscreteFunction;
import cern.japc.DiscreteFunctionList;
import cern.japc.EnumItem;
import cern.japc.EnumItemSet;
import cern.japc.EnumType;
import cern.japc.ValueConversionException;
import cern.japc.ValueType;
import cern.japc.factory.DomainValueFactory;
import cern.japc.spi.value.EnumItemSetImpl;
import cern.japc.spi.value.InternalDiscreteFunctionFactory;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper class to convert Java primitive types to other primitive types and back.
 */

public class ValueConverter {

	// ~ Class Fields
	// ***********************************************************************************************************************

	private static final String[] EMPTY_STRING_ARRAY = new String[0]; // Constant.
	/**
	 * Message shared by the String parsers for byte, float, int, long and short when they get a
	 * null. The double parser returns NaN for null instead, and the boolean parser returns false.
	 */
	private static final String NULL_EXCEPTION_CONVERSION_MSG = "Cannot convert a null String"; // Constant.

	// ~ Constructors
	// ********************************************************************************************************************************

	private ValueConverter() {
		// Nothing to do.
	}

	// ~ Methods
	// ***************************************************************************************************************************************

	// ..... Array -> Array ......................................................................................................

	public static final boolean[] convertToBooleanArray(boolean[] value) {
		// Identity overloads like this one return the caller's own array, not a copy, so writing
		// to the result also changes the input. A null input comes back as null.
		return value;
	}

	/**
	 * Each element becomes true when it is non-zero. The result has the same length as the input,
	 * and a null array maps to null rather than to an empty array.
	 */
	public static final boolean[] convertToBooleanArray(byte[] value) {
		if (value == null) {
			return null;
		}
		boolean[] convertedValue = new boolean[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToBoolean(value[i]);
		}
		return convertedValue;
	}

	public static final boolean[] convertToBooleanArray(double[] value) {
		if (value == null) {
			return null;
		}
		boolean[] convertedValue = new boolean[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToBoolean(value[i]);
		}
		return convertedValue;
	}

	public static final boolean[] convertToBooleanArray(float[] value) {
		if (value == null) {
			return null;
		}
		boolean[] convertedValue = new boolean[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToBoolean(value[i]);
		}
		return convertedValue;
	}

	public static final boolean[] convertToBooleanArray(int[] value) {
		if (value == null) {
			return null;
		}
		boolean[] convertedValue = new boolean[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToBoolean(value[i]);
		}
		return convertedValue;
	}

	public static final boolean[] convertToBooleanArray(long[] value) {
		if (value == null) {
			return null;
		}
		boolean[] convertedValue = new boolean[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToBoolean(value[i]);
		}
		return convertedValue;
	}

	public static final boolean[] convertToBooleanArray(short[] value) {
		if (value == null) {
			return null;
		}
		boolean[] convertedValue = new boolean[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToBoolean(value[i]);
		}
		return convertedValue;
	}

	/**
	 * Each element goes through convertToBoolean(String). Only a case-insensitive "true" gives
	 * true, so null elements and text such as "1" or "yes" become false, and this overload never
	 * throws for bad text.
	 */
	public static final boolean[] convertToBooleanArray(String[] value) {
		if (value == null) {
			return null;
		}
		boolean[] convertedValue = new boolean[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToBoolean(value[i]);
		}
		return convertedValue;
	}

	/**
	 * Enum arrays can't become booleans. The exception is thrown even when the argument is null,
	 * unlike the element-wise overloads, which return null for a null array.
	 */
	public static final boolean[] convertToBooleanArray(EnumItem[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_ARRAY, ValueType.BOOLEAN_ARRAY);
	}

	public static final boolean[] convertToBooleanArray(EnumItemSet[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET_ARRAY, ValueType.BOOLEAN_ARRAY);
	}

	/**
	 * Each boolean becomes 1 or 0 through convertToByte(boolean). The boolean-to-double, float,
	 * int, long and short overloads reuse the same helper and widen its byte result.
	 */
	public static final byte[] convertToByteArray(boolean[] value) {
		if (value == null) {
			return null;
		}
		byte[] convertedValue = new byte[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToByte(value[i]);
		}
		return convertedValue;
	}

	public static final byte[] convertToByteArray(byte[] value) {
		return value;
	}

	/**
	 * Each double must lie within -128.0 to 127.0 after the scalar check in convertToByte(double).
	 * The first element outside that range throws, so the caller never sees a partly filled array.
	 */
	public static final byte[] convertToByteArray(double[] value) {
		if (value == null) {
			return null;
		}
		byte[] convertedValue = new byte[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToByte(value[i]);
		}
		return convertedValue;
	}

	public static final byte[] convertToByteArray(float[] value) {
		if (value == null) {
			return null;
		}
		byte[] convertedValue = new byte[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToByte(value[i]);
		}
		return convertedValue;
	}

	public static final byte[] convertToByteArray(int[] value) {
		if (value == null) {
			return null;
		}
		byte[] convertedValue = new byte[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToByte(value[i]);
		}
		return convertedValue;
	}

	public static final byte[] convertToByteArray(long[] value) {
		if (value == null) {
			return null;
		}
		byte[] convertedValue = new byte[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToByte(value[i]);
		}
		return convertedValue;
	}

	public static final byte[] convertToByteArray(short[] value) {
		if (value == null) {
			return null;
		}
		byte[] convertedValue = new byte[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToByte(value[i]);
		}
		return convertedValue;
	}

	/**
	 * Packs the strings into one byte buffer, each followed by a zero byte, and a null element
	 * adds only the zero byte. For example, ["ab", null, "c"] sizes to 2+1 + 0+1 + 1+1 = 6 bytes
	 * and becomes 'a','b',0,0,'c',0. convertToStringArray(byte[]) splits such a buffer again, but
	 * it drops the empty pieces.
	 */
	public static final byte[] convertToByteArray(String[] value) {
		if (value == null) {
			return null;
		}

		// First calculate the length of the target byte array:
		int byteArrayLength = 0;
		// The first pass only sums the sizes so that the buffer can be allocated once at its exact
		// final length.
		for (int i = 0; i < value.length; i++) {
			if (value[i] != null) {
				// getBytes uses the platform default charset. The second pass calls it again with
				// the same charset, so the byte counts of the two passes agree.
				byteArrayLength += value[i].getBytes().length;
			}
			byteArrayLength++; // Add 1 more byte for the terminating zero.
		}

		// Create the byte array and append all values:
		byte[] convertedValue = new byte[byteArrayLength];
		// bytePosition moves through the buffer as the second pass copies each string's bytes and
		// then steps over its terminator slot. It ends exactly at byteArrayLength.
		for (int i = 0, bytePosition = 0; i < value.length; i++) {
			if (value[i] != null) {
				byte[] bytes = value[i].getBytes();
				System.arraycopy(bytes, 0, convertedValue, bytePosition, bytes.length);
				bytePosition += bytes.length;
			}
			convertedValue[bytePosition] = 0; // This is not needed for value[i] != null, but let it stand for clarity.
			bytePosition++;
		}
		return convertedValue;
	}

	public static final byte[] convertToByteArray(EnumItem[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_ARRAY, ValueType.BYTE_ARRAY);
	}

	public static final byte[] convertToByteArray(EnumItemSet[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET_ARRAY, ValueType.BYTE_ARRAY);
	}

	/**
	 * True and false become 1.0 and 0.0 by widening the byte from convertToByte(boolean).
	 */
	public static final double[] convertToDoubleArray(boolean[] value) {
		if (value == null) {
			return null;
		}
		double[] convertedValue = new double[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToByte(value[i]);
		}
		return convertedValue;
	}

	/**
	 * byte, float, int and short all widen to double with no loss, so these overloads assign
	 * directly and have no range check.
	 */
	public static final double[] convertToDoubleArray(byte[] value) {
		if (value == null) {
			return null;
		}
		double[] convertedValue = new double[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = value[i];
		}
		return convertedValue;
	}

	public static final double[] convertToDoubleArray(double[] value) {
		return value;
	}

	public static final double[] convertToDoubleArray(float[] value) {
		if (value == null) {
			return null;
		}
		double[] convertedValue = new double[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = value[i];
		}
		return convertedValue;
	}

	public static final double[] convertToDoubleArray(int[] value) {
		if (value == null) {
			return null;
		}
		double[] convertedValue = new double[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = value[i];
		}
		return convertedValue;
	}

	/**
	 * Each element goes through convertToDouble(long). Longs above 2^53 in magnitude may round to
	 * the nearest representable double.
	 */
	public static final double[] convertToDoubleArray (long[] value) {
		if (value == null) {
			return null;
		}
		double[] convertedValue = new double[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToDouble(value[i]);
		}
		return convertedValue;
	}

	public static final double[] convertToDoubleArray(short[] value) {
		if (value == null) {
			return null;
		}
		double[] convertedValue = new double[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = value[i];
		}
		return convertedValue;
	}

	/**
	 * A null element becomes NaN, because convertToDouble(String) maps null to NaN. Unparsable
	 * text throws a ValueConversionException that wraps the NumberFormatException message.
	 */
	public static final double[] convertToDoubleArray(String[] value) {
		if (value == null) {
			return null;
		}
		double[] convertedValue = new double[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToDouble(value[i]);
		}
		return convertedValue;
	}
	
	/**
	 * Converts a discrete function to a double array. The first element of the array holds the number of
	 * functions, followed by each function as its number of points and its interleaved x and y values.
	 */	
	public static final double[] convertToDoubleArray(DiscreteFunction value) {
		// A single function is wrapped in a one-element list, so the result always starts with 1.0
		// as the function count, followed by that function's block.
		return convertToDoubleArray(DomainValueFactory.newDiscreteFunctionList(value));
	}

	/**
	 * @see #convertToDoubleArray(DiscreteFunction)
	 */	
	public static final double[] convertToDoubleArray (DiscreteFunctionList value) {
		int numFuncs = value.size();
		// The array holds one slot for the function count, plus for each function one size slot
		// and two slots per point. Two functions with 1 and 2 points need 1 + 3 + 5 = 9 slots and
		// are laid out as [2, 1, x, y, 2, x0, y0, x1, y1].
		int arrayLength = 1;
		for (int i = 0; i < numFuncs; ++i) {
			DiscreteFunction f = value.getFunction(i);
			arrayLength += f.size() * 2 + 1;
		}
		
		double[] res = new double[arrayLength];
		// The function count is stored as a double in slot 0.
		// convertToDiscreteFunctionList(double[]) reads it back with an (int) cast.
		res[0] = numFuncs;
		int resPos = 1;
		for (int i = 0; i < numFuncs; ++i) {
			DiscreteFunction f = value.getFunction(i);
			copyDiscreteFunctionToArray(f, res, resPos);
			// The step must match the block that copyDiscreteFunctionToArray writes (size*2+1).
			// Otherwise the next function would overwrite this one or leave a gap.
			resPos += f.size() * 2 + 1;
		}
		return res;
	}

	public static final double[] convertToDoubleArray(EnumItem[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_ARRAY, ValueType.DOUBLE_ARRAY);
	}

	public static final double[] convertToDoubleArray(EnumItemSet[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET_ARRAY, ValueType.DOUBLE_ARRAY);
	}

	/**
	 * Booleans become 1.0f and 0.0f through the byte helper, the same as the other numeric
	 * boolean-array overloads.
	 */
	public static final float[] convertToFloatArray(boolean[] value) {
		if (value == null) {
			return null;
		}
		float[] convertedValue = new float[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToByte(value[i]);
		}
		return convertedValue;
	}

	public static final float[] convertToFloatArray(byte[] value) {
		if (value == null) {
			return null;
		}
		float[] convertedValue = new float[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = value[i];
		}
		return convertedValue;
	}

	/**
	 * Each double must fit in float's range or convertToFloat(double) throws. Values within range
	 * still lose precision silently, and NaN passes through as NaN.
	 */
	public static final float[] convertToFloatArray(double[] value) {
		if (value == null) {
			return null;
		}
		float[] convertedValue = new float[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToFloat(value[i]);
		}
		return convertedValue;
	}

	public static final float[] convertToFloatArray(float[] value) {
		return value;
	}

	/**
	 * Goes through convertToFloat(int), where widening int to float can round. For example,
	 * 16777217 becomes 16777216.0f.
	 */
	public static final float[] convertToFloatArray(int[] value) {
		if (value == null) {
			return null;
		}
		float[] convertedValue = new float[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToFloat(value[i]);
		}
		return convertedValue;
	}

	public static final float[] convertToFloatArray(long[] value) {
		if (value == null) {
			return null;
		}
		float[] convertedValue = new float[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToFloat(value[i]);
		}
		return convertedValue;
	}

	public static final float[] convertToFloatArray(short[] value) {
		if (value == null) {
			return null;
		}
		float[] convertedValue = new float[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = value[i];
		}
		return convertedValue;
	}

	public static final float[] convertToFloatArray(String[] value) {
		if (value == null) {
			return null;
		}
		float[] convertedValue = new float[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToFloat(value[i]);
		}
		return convertedValue;
	}

	public static final float[] convertToFloatArray(EnumItem[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_ARRAY, ValueType.FLOAT_ARRAY);
	}

	public static final float[] convertToFloatArray(EnumItemSet[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET_ARRAY, ValueType.FLOAT_ARRAY);
	}

	public static final int[] convertToIntArray(boolean[] value) {
		if (value == null) {
			return null;
		}
		int[] convertedValue = new int[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToByte(value[i]);
		}
		return convertedValue;
	}

	public static final int[] convertToIntArray(byte[] value) {
		if (value == null) {
			return null;
		}
		int[] convertedValue = new int[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = value[i];
		}
		return convertedValue;
	}

	/**
	 * convertToInt(double) rejects values outside the int range and truncates toward zero. For
	 * example, -2.7 becomes -2 and 3.9 becomes 3.
	 */
	public static final int[] convertToIntArray(double[] value) {
		if (value == null) {
			return null;
		}
		int[] convertedValue = new int[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToInt(value[i]);
		}
		return convertedValue;
	}

	/**
	 * convertToInt(float) has no range check. The Java cast clamps an out-of-range float to
	 * Integer.MAX_VALUE or Integer.MIN_VALUE and turns NaN into 0.
	 */
	public static final int[] convertToIntArray(float[] value) {
		if (value == null) {
			return null;
		}
		int[] convertedValue = new int[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToInt(value[i]);
		}
		return convertedValue;
	}

	public static final int[] convertToIntArray(int[] value) {
		return value;
	}

	public static final int[] convertToIntArray(long[] value) {
		if (value == null) {
			return null;
		}
		int[] convertedValue = new int[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToInt(value[i]);
		}
		return convertedValue;
	}

	public static final int[] convertToIntArray(short[] value) {
		if (value == null) {
			return null;
		}
		int[] convertedValue = new int[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = value[i];
		}
		return convertedValue;
	}

	public static final int[] convertToIntArray(String[] value) {
		if (value == null) {
			return null;
		}
		int[] convertedValue = new int[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToInt(value[i]);
		}
		return convertedValue;
	}

	public static final int[] convertToIntArray(EnumItem[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_ARRAY, ValueType.INT_ARRAY);
	}

	public static final int[] convertToIntArray(EnumItemSet[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET_ARRAY, ValueType.INT_ARRAY);
	}

	public static final long[] convertToLongArray(boolean[] value) {
		if (value == null) {
			return null;
		}
		long[] convertedValue = new long[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToByte(value[i]);
		}
		return convertedValue;
	}

	public static final long[] convertToLongArray(byte[] value) {
		if (value == null) {
			return null;
		}
		long[] convertedValue = new long[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = value[i];
		}
		return convertedValue;
	}

	/**
	 * convertToLong(double) is a bare cast. 1e19 clamps to Long.MAX_VALUE, NaN becomes 0, and
	 * fractions are truncated toward zero.
	 */
	public static final long[] convertToLongArray(double[] value) {
		if (value == null) {
			return null;
		}
		long[] convertedValue = new long[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToLong(value[i]);
		}
		return convertedValue;
	}

	public static final long[] convertToLongArray(float[] value) {
		if (value == null) {
			return null;
		}
		long[] convertedValue = new long[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToLong(value[i]);
		}
		return convertedValue;
	}

	public static final long[] convertToLongArray(int[] value) {
		if (value == null) {
			return null;
		}
		long[] convertedValue = new long[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = value[i];
		}
		return convertedValue;
	}

	public static final long[] convertToLongArray(long[] value) {
		return value;
	}

	public static final long[] convertToLongArray(short[] value) {
		if (value == null) {
			return null;
		}
		long[] convertedValue = new long[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = value[i];
		}
		return convertedValue;
	}

	public static final long[] convertToLongArray(String[] value) {
		if (value == null) {
			return null;
		}
		long[] convertedValue = new long[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToLong(value[i]);
		}
		return convertedValue;
	}

	/**
	 * Enum items and item sets can become longs element by element, through getCode and asLong
	 * respectively. The other numeric array targets reject enum arrays outright.
	 */
	public static final long[] convertToLongArray(EnumItem[] value) {
		if (value == null) {
			return null;
		}
		long[] convertedValue = new long[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToLong(value[i]);
		}
		return convertedValue;
	}

	public static final long[] convertToLongArray(EnumItemSet[] value) {
		if (value == null) {
			return null;
		}
		long[] convertedValue = new long[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToLong(value[i]);
		}
		return convertedValue;
	}

	/**
	 * The boolean byte 0 or 1 widens to short with no check needed.
	 */
	public static final short[] convertToShortArray(boolean[] value) {
		if (value == null) {
			return null;
		}
		short[] convertedValue = new short[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToByte(value[i]);
		}
		return convertedValue;
	}

	public static final short[] convertToShortArray(byte[] value) {
		if (value == null) {
			return null;
		}
		short[] convertedValue = new short[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = value[i];
		}
		return convertedValue;
	}

	/**
	 * Each element must lie within Short.MIN_VALUE to Short.MAX_VALUE, or convertToShort(double)
	 * throws. Fractions are truncated toward zero.
	 */
	public static final short[] convertToShortArray(double[] value) {
		if (value == null) {
			return null;
		}
		short[] convertedValue = new short[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToShort(value[i]);
		}
		return convertedValue;
	}

	public static final short[] convertToShortArray(float[] value) {
		if (value == null) {
			return null;
		}
		short[] convertedValue = new short[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToShort(value[i]);
		}
		return convertedValue;
	}

	public static final short[] convertToShortArray(int[] value) {
		if (value == null) {
			return null;
		}
		short[] convertedValue = new short[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToShort(value[i]);
		}
		return convertedValue;
	}

	public static final short[] convertToShortArray(long[] value) {
		if (value == null) {
			return null;
		}
		short[] convertedValue = new short[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToShort(value[i]);
		}
		return convertedValue;
	}

	public static final short[] convertToShortArray(short[] value) {
		return value;
	}

	public static final short[] convertToShortArray(String[] value) {
		if (value == null) {
			return null;
		}
		short[] convertedValue = new short[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToShort(value[i]);
		}
		return convertedValue;
	}

	public static final short[] convertToShortArray(EnumItem[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_ARRAY, ValueType.SHORT_ARRAY);
	}

	public static final short[] convertToShortArray(EnumItemSet[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET_ARRAY, ValueType.SHORT_ARRAY);
	}

	/**
	 * Booleans become "true" and "false" through String.valueOf.
	 */
	public static final String[] convertToStringArray(boolean[] value) {
		if (value == null) {
			return null;
		}
		String[] convertedValue = new String[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToString(value[i]);
		}
		return convertedValue;
	}

	/**
	 * Splits a buffer of zero-terminated strings and skips empty pieces. For example,
	 * 'a',0,0,'b',0,'c' gives ["a", "b", "c"]. The doubled zero produces no empty string, and the
	 * unterminated tail "c" is still kept.
	 */
	public static final String[] convertToStringArray(byte[] value) {
		if (value == null) {
			return null;
		} else if (value.length == 0) {
			// An empty buffer returns the shared zero-length array and doesn't allocate a list.
			return EMPTY_STRING_ARRAY;
		}

		// pos marks the start of the piece being scanned. It moves past every zero byte, so a run
		// of zeros adds nothing.
		int pos = 0;
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < value.length; ++i) {
			if (value[i] == 0) {
				// When pos equals i, the zero byte follows another zero or sits at the start, and
				// no string is added.
				if (pos != i) {
					String s = new String(value, pos, i - pos);
					result.add(s);
				}
				pos = i + 1;
			}
		}
		// Handles bytes after the last zero, or a buffer with no zero at all, which becomes one
		// whole string.
		if (pos < value.length) {
			String s = new String(value, pos, value.length - pos);
			result.add(s);
		}
		return result.toArray(new String[result.size()]);
	}

	public static final String[] convertToStringArray(double[] value) {
		if (value == null) {
			return null;
		}
		String[] convertedValue = new String[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToString(value[i]);
		}
		return convertedValue;
	}

	public static final String[] convertToStringArray(float[] value) {
		if (value == null) {
			return null;
		}
		String[] convertedValue = new String[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToString(value[i]);
		}
		return convertedValue;
	}

	/**
	 * Each int is written in plain decimal through convertToString(int). The long and short
	 * overloads below behave the same way.
	 */
	public static final String[] convertToStringArray(int[] value, BitPattern bitPattern) {
		if (value == null) {
			return null;
		}
		String[] convertedValue = new String[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToString(value[i]);
		}
		return convertedValue;
	}

	public static final String[] convertToStringArray(long[] value, BitPattern bitPattern) {
		if (value == null) {
			return null;
		}
		String[] convertedValue = new String[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToString(value[i]);
		}
		return convertedValue;
	}

	public static final String[] convertToStringArray(short[] value, BitPattern bitPattern) {
		if (value == null) {
			return null;
		}
		String[] convertedValue = new String[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToString(value[i]);
		}
		return convertedValue;
	}

	/**
	 * Uses each item's getString text. Item sets use toString in the next overload.
	 */
	public static final String[] convertToStringArray(EnumItem[] value) {
		if (value == null) {
			return null;
		}
		String[] convertedValue = new String[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToString(value[i]);
		}
		return convertedValue;
	}

	public static final String[] convertToStringArray(EnumItemSet[] value) {
		if (value == null) {
			return null;
		}
		String[] convertedValue = new String[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToString(value[i]);
		}
		return convertedValue;
	}

	public static final String[] convertToStringArray(String[] value) {
		return value;
	}

	/**
	 * Turns an array of wrapper objects or Strings into the matching primitive array, or a String
	 * array. The returned Object must be cast by the caller.
	 */
	public static final Object convertToPrimitiveArray(Object[] array) {
		if (array == null) {
			return null;
		} else if (array.length == 0) {
			// An empty input gives no element to inspect for a type, so it always yields an empty
			// String array, whatever the declared element type was.
			return new String[0];
		}
		// The first element alone picks the target type. A later element of another wrapper type
		// raises ClassCastException, and a null later element raises NullPointerException when it
		// is unboxed.
		if (array[0] instanceof Boolean) {
			boolean[] bools = new boolean[array.length];
			for (int i = 0; i < bools.length; ++i) {
				bools[i] = (Boolean) array[i];
			}
			return bools;
		} else if (array[0] instanceof Byte) {
			byte[] bytes = new byte[array.length];
			for (int i = 0; i < bytes.length; ++i) {
				bytes[i] = (Byte) array[i];
			}
			return bytes;
		} else if (array[0] instanceof Double) {
			double[] doubles = new double[array.length];
			for (int i = 0; i < doubles.length; ++i) {
				doubles[i] = (Double) array[i];
			}
			return doubles;
		} else if (array[0] instanceof Float) {
			float[] floats = new float[array.length];
			for (int i = 0; i < floats.length; ++i) {
				floats[i] = (Float) array[i];
			}
			return floats;
		} else if (array[0] instanceof Integer) {
			int[] ints = new int[array.length];
			for (int i = 0; i < ints.length; ++i) {
				ints[i] = (Integer) array[i];
			}
			return ints;
		} else if (array[0] instanceof Long) {
			long[] longs = new long[array.length];
			for (int i = 0; i < longs.length; ++i) {
				longs[i] = (Long) array[i];
			}
			return longs;
		} else if (array[0] instanceof Short) {
			short[] shorts = new short[array.length];
			for (int i = 0; i < shorts.length; ++i) {
				shorts[i] = (Short) array[i];
			}
			return shorts;
		} else if (array[0] instanceof String) {
			String[] strings = new String[array.length];
			for (int i = 0; i < strings.length; ++i) {
				strings[i] = (String) array[i];
			}
			return strings;
		} else {
			// Reached when the first element is null or is some other type, such as a Character.
			throw new IllegalArgumentException("The specified array does not contain Strings nor wrapper objects!");
		}
	}

	// ..... Single Value -> Boolean .............................................................................................

	public static final boolean convertToBoolean(boolean value) {
		return value;
	}

	public static final boolean convertToBoolean(byte value) {
		return value != 0;
	}

	public static final boolean convertToBoolean(double value) {
		// NaN != 0 is true, so NaN converts to true, while -0.0 equals 0 and converts to false.
		return value != 0;
	}

	public static final boolean convertToBoolean(float value) {
		return value != 0;
	}

	public static final boolean convertToBoolean(int value) {
		return value != 0;
	}

	public static final boolean convertToBoolean(long value) {
		return value != 0;
	}

	public static final boolean convertToBoolean(short value) {
		return value != 0;
	}

	/**
	 * Both comparisons ignore case, so the second never changes the result. null and any text
	 * other than "true" give false.
	 */
	public static final boolean convertToBoolean(String value) {
		return "true".equalsIgnoreCase(value) || "TRUE".equalsIgnoreCase(value);
	}
	
	public static final boolean convertToBoolean(EnumItem value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM, ValueType.BOOLEAN);
	}
	
	public static final boolean convertToBoolean(EnumItemSet value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET, ValueType.BOOLEAN);
	}

	public static final boolean convertToBoolean(DiscreteFunction value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION, ValueType.BOOLEAN);
	}
	
	public static final boolean convertToBoolean(DiscreteFunctionList value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION_LIST, ValueType.BOOLEAN);
	}

	// ..... Single Value -> Byte ................................................................................................

	public static final byte convertToByte(byte value) {
		return value;
	}

	public static final byte convertToByte(boolean value) {
		return value ? (byte) 1 : (byte) 0;
	}

	/**
	 * The bounds are inclusive, and the cast truncates. 127.9 passes and becomes 127, while 128.0
	 * throws. NaN fails both comparisons, so it passes, and the cast turns it into 0.
	 */
	public static final byte convertToByte(double value) {
		if (value > 127.0 || value < -128.0) {
			throw new ValueConversionException("The double value " + value + " is too big to be converted as a byte");
		}
		return (byte) value;
	}

	public static final byte convertToByte(float value) {
		if (value > 127.0F || value < -128.0F) {
			throw new ValueConversionException("The float value " + value + " is too big to be converted as a byte");
		}
		return (byte) value;
	}

	/**
	 * The int, long and short overloads share the same inclusive -128..127 check before narrowing,
	 * so no high bits are silently dropped.
	 */
	public static final byte convertToByte(int value) {
		if (value > 127 || value < -128) {
			throw new ValueConversionException("The int value " + value + " is too big to be converted as a byte");
		}
		return (byte) value;
	}

	public static final byte convertToByte(long value) {
		if (value > 127L || value < -128L) {
			throw new ValueConversionException("The long value " + value + " is too big to be converted as a byte");
		}
		return (byte) value;
	}

	public static final byte convertToByte(short value) {
		if (value > 127 || value < -128) {
			throw new ValueConversionException("The short value " + value + " is too big to be converted as a byte");
		}
		return (byte) value;
	}

	/**
	 * Parses decimal with Byte.parseByte, or hex when the text contains "0x". Null is rejected
	 * with the shared message before any parsing.
	 */
	public static final byte convertToByte(String value) {
		if (value == null) {
			throw new ValueConversionException(NULL_EXCEPTION_CONVERSION_MSG);
		}
		try {
			// Everything after the first 'x' is read in radix 16. "0x7F" gives 127, but "0xFF" is
			// 255, which exceeds the byte range, so parseByte throws and the error is rethrown as
			// ValueConversionException.
			if (value.indexOf("0x") != -1) {
				return Byte.parseByte(value.substring(value.indexOf('x') + 1), 16);
			}
			return Byte.parseByte(value);
		} catch (NumberFormatException e) {
			// Only the NumberFormatException text is kept, through toString; the original
			// exception is not attached as a cause.
			throw new ValueConversionException(e.toString());
		}
	}

	/**
	 * The item's code goes through the range-checked convertToByte overload for the code's type,
	 * so a code outside -128..127 throws.
	 */
	public static final byte convertToByte(EnumItem value) {
		return convertToByte(value.getCode());
	}

	/**
	 * An item set is narrowed by a plain cast with no range check. For example, 256 becomes 0.
	 */
	public static final byte convertToByte(EnumItemSet value) {
		return (byte) value.asLong();
	}

	public static final byte convertToByte(DiscreteFunction value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION, ValueType.BYTE);
	}
	
	public static final byte convertToByte(DiscreteFunctionList value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION_LIST, ValueType.BYTE);
	}

	// ..... Single Value -> Double ..............................................................................................

	public static final double convertToDouble(double value) {
		return value;
	}

	public static final double convertToDouble(boolean value) {
		// Returns 1.0 for true and 0.0 for false, by widening the byte helper's result.
		return convertToByte(value);
	}

	/**
	 * Any long fits double's exponent range, but values beyond 2^53 may round. For example,
	 * 9007199254740993 becomes 9007199254740992.0.
	 */
	public static final double convertToDouble(long value) {
		if (Math.abs(value) > Double.MAX_VALUE) {
			throw new ValueConversionException("The long value " + value + " is too big to be converted as a double");
		}
		return value;
	}

	public static final double convertToDouble(String value) {
		if (value == null) {
			// Unlike the other String parsers, null gives NaN here rather than an exception.
			// Double.parseDouble also accepts "NaN" and "Infinity" and ignores surrounding
			// whitespace.
			return Double.NaN;
		}
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new ValueConversionException(e.toString());
		}
	}

	public static final double convertToDouble(EnumItem value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM, ValueType.DOUBLE);
	}

	public static final double convertToDouble(EnumItemSet value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET, ValueType.DOUBLE);
	}

	public static final double convertToDouble(DiscreteFunction value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION, ValueType.DOUBLE);
	}

	public static final double convertToDouble(DiscreteFunctionList value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION_LIST, ValueType.DOUBLE);
	}

	// ..... Single Value -> Float ...............................................................................................

	public static final float convertToFloat(boolean value) {
		return convertToByte(value);
	}

	public static final float convertToFloat(double value) {
		// Infinity fails the check because its absolute value exceeds Float.MAX_VALUE. NaN passes
		// and stays NaN, and very small values may underflow to 0.0f.
		if (Math.abs(value) > Float.MAX_VALUE) {
			throw new ValueConversionException("The double value " + value + " is too big to be converted as a float");
		}
		return (float) value;
	}

	public static final float convertToFloat(int value) {
		if (Math.abs(value) > Float.MAX_VALUE) {
			throw new ValueConversionException("The int value " + value + " is too big to be converted as a float");
		}
		// Widening to float keeps the magnitude but can lose low digits once the value exceeds
		// 2^24.
		return value;
	}

	public static final float convertToFloat(long value) {
		if (Math.abs(value) > Float.MAX_VALUE) {
			throw new ValueConversionException("The long value " + value + " is too big to be converted as a float");
		}
		return value;
	}

	public static final float convertToFloat(String value) {
		if (value == null) {
			// Null throws with the shared message, unlike convertToDouble(String).
			throw new ValueConversionException(NULL_EXCEPTION_CONVERSION_MSG);
		}
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			throw new ValueConversionException(e.toString());
		}
	}

	public static final float convertToFloat(EnumItem value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM, ValueType.FLOAT);
	}

	public static final float convertToFloat(EnumItemSet value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET, ValueType.FLOAT);
	}

	public static final float convertToFloat(DiscreteFunction value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION, ValueType.FLOAT);
	}
	
	public static final float convertToFloat(DiscreteFunctionList value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION_LIST, ValueType.FLOAT);
	}
	
	// ..... Single Value -> Int .................................................................................................

	public static final int convertToInt(boolean value) {
		return convertToByte(value);
	}

	public static final int convertToInt(double value) {
		// The comparison runs in double. 2147483647.5 is greater than Integer.MAX_VALUE and
		// throws, while 2147483647.4 is also greater and throws too; only values up to exactly
		// 2147483647.0 pass. The cast then truncates toward zero.
		if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
			throw new ValueConversionException("The double value " + value + " is too big to be converted as an int");
		}
		return (int) value;
	}

	public static final int convertToInt(float value) {
		// No bound check: the Java cast clamps to the int limits and maps NaN to 0.
		return (int) value;
	}

	public static final int convertToInt(long value) {
		if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
			throw new ValueConversionException("The long value " + value + " is too big to be converted as an int");
		}
		return (int) value;
	}

	public static final int convertToInt(String value) {
		if (value == null) {
			throw new ValueConversionException(NULL_EXCEPTION_CONVERSION_MSG);
		}
		try {
			// Hex text is parsed as a signed int, so "0x7FFFFFFF" is the largest accepted value,
			// and "0xFFFFFFFF" throws rather than giving -1.
			if (value.indexOf("0x") != -1) {
				return Integer.parseInt(value.substring(value.indexOf('x') + 1), 16);
			}
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new ValueConversionException(e.toString());
		}
	}

	public static final int convertToInt(EnumItem value) {
		// The item's code is narrowed by a cast with no range check, unlike the byte and short
		// overloads, which range-check the code.
		return (int) value.getCode();
	}

	public static final int convertToInt(EnumItemSet value) {
		// The set's long form is narrowed by a plain cast, so any bits above the low 32 are
		// dropped.
		return (int) value.asLong();
	}

	public static final int convertToInt(DiscreteFunction value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION, ValueType.INT);
	}
	
	public static final int convertToInt(DiscreteFunctionList value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION_LIST, ValueType.INT);
	}
	
	// ..... Single Value -> Long ................................................................................................

	public static final long convertToLong(boolean value) {
		return convertToByte(value);
	}

	public static final long convertToLong(double value) {
		// Bare cast: truncates toward zero, clamps to the long limits and maps NaN to 0.
		return (long) value;
	}

	public static final long convertToLong(float value) {
		return (long) value;
	}

	public static final long convertToLong(long value) {
		return value;
	}

	public static final long convertToLong(String value) {
		if (value == null) {
			throw new ValueConversionException(NULL_EXCEPTION_CONVERSION_MSG);
		}
		try {
			if (value.indexOf("0x") != -1) {
				// Hex parsing is signed as well, so "0xFF" gives 255, while sixteen hex digits
				// with the top bit set overflow and throw.
				return Long.parseLong(value.substring(value.indexOf('x') + 1), 16);
			}
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new ValueConversionException(e.toString());
		}
	}

	public static final long convertToLong(EnumItem value) {
		// Returns the item's numeric code widened or converted to long.
		return convertToLong(value.getCode());
	}

	public static final long convertToLong(EnumItemSet value) {
		// Returns the set's asLong value unchanged through the long overload.
		return convertToLong(value.asLong());
	}

	public static final long convertToLong(DiscreteFunction value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION, ValueType.LONG);
	}

	public static final long convertToLong(DiscreteFunctionList value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION_LIST, ValueType.LONG);
	}
	
	// ..... Single Value -> Short ...............................................................................................

	public static final short convertToShort(boolean value) {
		return convertToByte(value);
	}

	public static final short convertToShort(int value) {
		// The same inclusive Short.MIN_VALUE to Short.MAX_VALUE check guards the long, float and
		// double overloads before they narrow.
		if (value > Short.MAX_VALUE || value < Short.MIN_VALUE) {
			throw new ValueConversionException("The int value " + value + " is too big to be converted as an short");
		}
		return (short) value;
	}

	public static final short convertToShort(long value) {
		if (value > Short.MAX_VALUE || value < Short.MIN_VALUE) {
			throw new ValueConversionException("The long value " + value + " is too big to be converted as an short");
		}
		return (short) value;
	}

	public static final short convertToShort(float value) {
		if (value > Short.MAX_VALUE || value < Short.MIN_VALUE) {
			throw new ValueConversionException("The float value " + value + " is too big to be converted as an short");
		}
		return (short) value;
	}

	public static final short convertToShort(double value) {
		if (value > Short.MAX_VALUE || value < Short.MIN_VALUE) {
			throw new ValueConversionException("The double value " + value + " is too big to be converted as an short");
		}
		return (short) value;
	}

	public static final short convertToShort(String value) {
		if (value == null) {
			throw new ValueConversionException(NULL_EXCEPTION_CONVERSION_MSG);
		}
		try {
			if (value.indexOf("0x") != -1) {
				// Hex is parsed as a signed short: "0x7FFF" gives 32767, and "0x8000" throws.
				return Short.parseShort(value.substring(value.indexOf('x') + 1), 16);
			}
			return Short.parseShort(value);
		} catch (NumberFormatException e) {
			throw new ValueConversionException(e.toString());
		}
	}

	public static final short convertToShort(EnumItem value) {
		// The code passes through the range-checked short overload for its type, so an
		// out-of-range code throws.
		return convertToShort(value.getCode());
	}

	public static final short convertToShort(EnumItemSet value) {
		// Plain narrowing cast of the set's long form, with no range check.
		return (short) value.asLong();
	}

	public static final short convertToShort(DiscreteFunction value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION, ValueType.SHORT);
	}
	
	public static final short convertToShort(DiscreteFunctionList value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION_LIST, ValueType.SHORT);
	}

	// ..... Single Value -> String ..............................................................................................

	public static final String convertToString(boolean value) {
		return String.valueOf(value);
	}

	public static final String convertToString(byte value) {
		return String.valueOf(value);
	}

	public static final String convertToString(int value) {
		return String.valueOf(value);
	}

	public static final String convertToString(long value) {
		return String.valueOf(value);
	}

	/**
	 * Caches one formatter per distinct format pattern string and is shared by all threads. The
	 * shown code only ever adds entries, so each new pattern stays cached for the life of the
	 * class.
	 */
	private final static Map<String, ToStringConverter> toStringConverterMap =
			new ConcurrentHashMap<String, ValueConverter.ToStringConverter>();
	/**
	 * Formats a long according to formatPattern. A pattern containing "@" selects a date format
	 * and one containing "0x" selects hex; anything else, including null, gives plain decimal.
	 */
	public static String convertToString(long value, String formatPattern) {
		// Patterns that are neither date nor hex skip the cache entirely. For example, "yyyy"
		// turns 255 into "255".
		if (!isDateFormatPattern(formatPattern) &&
				!isHexFormatPattern(formatPattern)) {
			return convertToString(value);
		}

		// The get and the later put are separate steps, so two threads seeing a new pattern at
		// once may each build a converter. Both are built from the same pattern and format alike,
		// and the map keeps one of them.
		ToStringConverter converter = toStringConverterMap.get(formatPattern);
		if (converter == null) {
			// The date test comes first, so a pattern containing both "@" and "0x" is treated as a
			// date pattern.
			if (isDateFormatPattern(formatPattern)) {
				converter = new ToDateStringConverter(formatPattern);
			} else {
				converter = new ToHexStringConverter();
			}
			// Put only runs after construction succeeds. A malformed date pattern throws from the
			// constructor, is never cached, and is rebuilt and rejected again on every call.
			toStringConverterMap.put(formatPattern, converter);
		}
		// With the hex converter, 255 becomes "0xFF" and -1 becomes "0xFFFFFFFFFFFFFFFF".
		return converter.convertToString(value);
	}

	public static final String convertToString(short value) {
		return String.valueOf(value);
	}

	public static final String convertToString(float value) {
		return String.valueOf(value);
	}

	public static final String convertToString(double value) {
		return String.valueOf(value);
	}

	public static final String convertToString (String value) {
		return value;
	}

	public static final String convertToString(EnumItem value) {
		// Uses the item's display text from getString rather than its numeric code.
		return value.getString();
	}

	public static final String convertToString(EnumItemSet value) {
		return value.toString();
	}

	public static final String convertToString(DiscreteFunction value) {
		return value.toString();
	}
	
	public static final String convertToString(DiscreteFunctionList value) {
		return value.toString();
	}

	/**
	 * Converts a byte array to a String value.
	 * @param value the byte array to be converted
	 * @return
	 * - The string value of all the bytes up to the first '\0' character
	 * - The string value of all the bytes if there is no '\0' character
	 * - An empty string if the byte array is empty
	 * - null if the byte array is null.
	 */
	public static final String convertToString(byte[] value) {
		if (value == null){
			return null;
		} else if (value.length == 0) {
			return "";
		}
		// Stops at the first zero byte. For example, 'h','i',0,'x' gives "hi", and a leading zero
		// gives "". Decoding uses the platform default charset.
		for (int i = 0; i < value.length; i++) {
			if (value[i] == 0) {
				return new String(value, 0, i);
			}
		}
		return new String(value);
	}

	// ..... Single Value -> Enum ................................................................................................

	public static final EnumItem convertToEnumItem(boolean value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.BOOLEAN, ValueType.ENUM);
	}

	public static final EnumItem convertToEnumItem(byte value, EnumType enumType) {
		// Numeric sources widen to long and go through the private helper, which receives the
		// source type so that its error message names the original type.
		return convertToEnumItem(value, ValueType.BYTE, enumType);
	}

	public static final EnumItem convertToEnumItem(int value, EnumType enumType) {
		return convertToEnumItem(value, ValueType.INT, enumType);
	}

	public static final EnumItem convertToEnumItem(long value, EnumType enumType) {
		return convertToEnumItem(value, ValueType.LONG, enumType);
	}

	public static final EnumItem convertToEnumItem(short value, EnumType enumType) {
		return convertToEnumItem(value, ValueType.SHORT, enumType);
	}

	public static final EnumItem convertToEnumItem(float value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.FLOAT, ValueType.ENUM);
	}

	public static final EnumItem convertToEnumItem(double value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DOUBLE, ValueType.ENUM);
	}

	public static final EnumItem convertToEnumItem(String value, EnumType enumType) {
		// Text can only name an item of a known enum type, so a null enumType is reported as an
		// impossible STRING to ENUM conversion.
		if (enumType == null) {
			throw ValueConverter.conversionNotPossibleException(ValueType.STRING, ValueType.ENUM);
		}
		try {
			return enumType.valueOf(value);
		} catch (IllegalArgumentException e) {
			// Lookup failures from enumType.valueOf are rethrown as ValueConversionException with
			// the original exception kept as the cause.
			throw new ValueConversionException(e.getMessage(), e);
		}
	}

	public static final EnumItem convertToEnumItem(EnumItem value) {
		return value; // Already the required type, return anyway.
	}

	public static final EnumItem convertToEnumItem(EnumItemSet value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET, ValueType.ENUM);
	}

	public static final EnumItem convertToEnumItem(DiscreteFunction value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION, ValueType.ENUM);
	}
	
	public static final EnumItem convertToEnumItem(DiscreteFunctionList value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION_LIST, ValueType.ENUM);
	}

	// ..... Single Value -> EnumSet .............................................................................................

	public static final EnumItemSet convertToEnumItemSet(boolean value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.BOOLEAN, ValueType.ENUM_SET);
	}

	public static final EnumItemSet convertToEnumItemSet(byte value, EnumType enumType) {
		return convertToEnumItemSet(value, ValueType.BYTE, enumType);
	}

	public static final EnumItemSet convertToEnumItemSet(int value, EnumType enumType) {
		return convertToEnumItemSet(value, ValueType.INT, enumType);
	}

	public static final EnumItemSet convertToEnumItemSet(long value, EnumType enumType) {
		return convertToEnumItemSet(value, ValueType.LONG, enumType);
	}

	public static final EnumItemSet convertToEnumItemSet(short value, EnumType enumType) {
		return convertToEnumItemSet(value, ValueType.SHORT, enumType);
	}

	public static final EnumItemSet convertToEnumItemSet(float value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.FLOAT, ValueType.ENUM_SET);
	}

	public static final EnumItemSet convertToEnumItemSet(double value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DOUBLE, ValueType.ENUM_SET);
	}

	public static final EnumItemSet convertToEnumItemSet(String value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.STRING, ValueType.ENUM_SET);
	}

	public static final EnumItemSet convertToEnumItemSet(EnumItem value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM, ValueType.ENUM_SET);
	}

	public static final EnumItemSet convertToEnumItemSet(EnumItemSet value) {
		return value;
	}

	public static final EnumItemSet convertToEnumItemSet(DiscreteFunction value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION, ValueType.ENUM_SET);
	}
	
	public static final EnumItemSet convertToEnumItemSet(DiscreteFunctionList value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION_LIST, ValueType.ENUM_SET);
	}

	// ..... Single Value -> DiscreteFunction ....................................................................................

	public static final DiscreteFunction convertToDiscreteFunction(boolean value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.BOOLEAN, ValueType.DISCRETE_FUNCTION);
	}

	public static final DiscreteFunction convertToDiscreteFunction(byte value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.BYTE, ValueType.DISCRETE_FUNCTION);
	}

	public static final DiscreteFunction convertToDiscreteFunction(double value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DOUBLE, ValueType.DISCRETE_FUNCTION);
	}

	public static final DiscreteFunction convertToDiscreteFunction(float value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.FLOAT, ValueType.DISCRETE_FUNCTION);
	}

	public static final DiscreteFunction convertToDiscreteFunction(int value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.INT, ValueType.DISCRETE_FUNCTION);
	}

	public static final DiscreteFunction convertToDiscreteFunction(long value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.LONG, ValueType.DISCRETE_FUNCTION);
	}

	public static final DiscreteFunction convertToDiscreteFunction(short value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.SHORT, ValueType.DISCRETE_FUNCTION);
	}

	public static final DiscreteFunction convertToDiscreteFunction(String value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.STRING, ValueType.DISCRETE_FUNCTION);
	}

	public static final DiscreteFunction convertToDiscreteFunction(EnumItem value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM, ValueType.DISCRETE_FUNCTION);
	}

	public static final DiscreteFunction convertToDiscreteFunction(EnumItemSet value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET, ValueType.DISCRETE_FUNCTION);
	}
	
	public static final DiscreteFunction convertToDiscreteFunction(DiscreteFunctionList value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION_LIST, ValueType.DISCRETE_FUNCTION);
	}	

	public static final DiscreteFunction convertToDiscreteFunction(double[] value) {
		// Decodes the counted layout and returns only the first function. Any further functions in
		// the array are decoded and checked, then dropped.
		return convertToDiscreteFunctionList(value).getFunction(0);
	}

	// ..... Single Value -> DiscreteFunctionList ....................................................................................
	
	public static final DiscreteFunctionList convertToDiscreteFunctionList(boolean value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.BOOLEAN, ValueType.DISCRETE_FUNCTION_LIST);
	}

	public static final DiscreteFunctionList convertToDiscreteFunctionList(byte value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.BYTE, ValueType.DISCRETE_FUNCTION_LIST);
	}

	public static final DiscreteFunctionList convertToDiscreteFunctionList(double value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DOUBLE, ValueType.DISCRETE_FUNCTION_LIST);
	}

	public static final DiscreteFunctionList convertToDiscreteFunctionList(float value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.FLOAT, ValueType.DISCRETE_FUNCTION_LIST);
	}

	public static final DiscreteFunctionList convertToDiscreteFunctionList(int value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.INT, ValueType.DISCRETE_FUNCTION_LIST);
	}

	public static final DiscreteFunctionList convertToDiscreteFunctionList(long value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.LONG, ValueType.DISCRETE_FUNCTION_LIST);
	}

	public static final DiscreteFunctionList convertToDiscreteFunctionList(short value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.SHORT, ValueType.DISCRETE_FUNCTION_LIST);
	}

	public static final DiscreteFunctionList convertToDiscreteFunctionList(String value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.STRING, ValueType.DISCRETE_FUNCTION_LIST);
	}

	public static final DiscreteFunctionList convertToDiscreteFunctionList(EnumItem value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM, ValueType.DISCRETE_FUNCTION_LIST);
	}

	public static final DiscreteFunctionList convertToDiscreteFunctionList(EnumItemSet value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET, ValueType.DISCRETE_FUNCTION_LIST);
	}

	@SuppressWarnings("deprecation")
	public static final DiscreteFunctionList convertToDiscreteFunctionList(DiscreteFunction value) {
		return InternalDiscreteFunctionFactory.newDiscreteFunctionList(value);
	}

	public static final DiscreteFunctionList convertToDiscreteFunctionList(double[] value) {
		// The count is taken from slot 0 only when the array has at least two slots, and the (int)
		// cast truncates, so 1.9 counts as 1. A one-slot array yields an empty list.
		int numFuncs = value.length > 1 ? (int) value[0] : 0; 
		List<DiscreteFunction> fs = new ArrayList<DiscreteFunction>(numFuncs);
		if (numFuncs > 0) {
			int valueIdx = 1;
			// The loop runs until the array ends, not until numFuncs blocks are read. Trailing
			// data is therefore decoded as extra functions and then caught by the count check
			// below.
			while (valueIdx < value.length) {
				int functionSize = (int) value[valueIdx++];
				// Makes sure the declared points fit in the slots that remain. For example, [1, 3,
				// x, y] has valueIdx 2 after reading the size, and 2 + 6 > 4, so it throws, naming
				// length 3 at index 1.
				if (valueIdx + functionSize * 2> value.length) {
					throw new ValueConversionException("Invalid function length (" + 
							functionSize + ") at array index " + (valueIdx - 1));
				}
				double[] x = new double[functionSize];
				double[] y = new double[functionSize];
				for (int i = 0; i < functionSize; i++) {
					// x and y alternate in the layout, so each point consumes two consecutive
					// slots, matching copyDiscreteFunctionToArray.
					x[i] = value[valueIdx++];
					y[i] = value[valueIdx++];
				}
				fs.add(DomainValueFactory.newDiscreteFunction(x, y));
			}
		}
		DiscreteFunctionList fl = DomainValueFactory.newDiscreteFunctionList(
				fs.toArray(new DiscreteFunction[fs.size()]));
		// Catches a declared count that differs from what was found. [1, 1, x, y, 1, x, y] decodes
		// two functions against 1 declared, and [2, 1, x, y] decodes only one against 2, so both
		// throw.
		if (fl.size() != numFuncs) {
			throw new ValueConversionException("The number of functions declared (" + numFuncs + 
					") doesn't match the number of functions decoded (" + fl.size() + ").");
		}
		return fl;
	}

	// ..... Single Value -> Array ...............................................................................................

	public static final ValueConversionException conversionNotPossibleException(ValueType sourceType,
			ValueType destType) {
		// Returns the exception instead of throwing it so that callers can write "throw
		// conversionNotPossibleException(...)". The compiler then sees that those non-void
		// overloads end without a return value.
		return new ValueConversionException("Can't convert value of type " + sourceType + " to " + destType);
	}

	private static final EnumItem convertToEnumItem(long value, ValueType sourceType, EnumType enumType) {
		// A numeric code means nothing without an enum type to look it up in. sourceType is used
		// here only to build the error message.
		if (enumType == null) {
			throw ValueConverter.conversionNotPossibleException(sourceType, ValueType.ENUM);
		}
		try {
			return enumType.valueOf(value);
		} catch (IllegalArgumentException e) {
			throw new ValueConversionException(e.getMessage(), e);
		}
	}

	private static final EnumItemSet convertToEnumItemSet(long value, ValueType sourceType, EnumType enumType) {
		if (enumType == null) {
			throw ValueConverter.conversionNotPossibleException(sourceType, ValueType.ENUM_SET);
		}
		try {
			// The set is built directly from the bit value. Any IllegalArgumentException from
			// EnumItemSetImpl, such as for bits that match no item, becomes a
			// ValueConversionException with its cause.
			return new EnumItemSetImpl(enumType, value);
		} catch (IllegalArgumentException e) {
			throw new ValueConversionException(e.getMessage(), e);
		}
	}
	
	public static final EnumItem[] convertToEnumItemArray(boolean value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.BOOLEAN, ValueType.ENUM_ARRAY);
	}

	public static final EnumItem[] convertToEnumItemArray(byte value, EnumType enumType) {
		// A single code becomes a one-element array that holds the looked-up item.
		return new EnumItem[] { convertToEnumItem(value, ValueType.BYTE, enumType) };
	}

	public static final EnumItem[] convertToEnumItemArray(int value, EnumType enumType) {
		return new EnumItem[] { convertToEnumItem(value, ValueType.INT, enumType) };
	}

	public static final EnumItem[] convertToEnumItemArray(long value, EnumType enumType) {
		return new EnumItem[] { convertToEnumItem(value, ValueType.LONG, enumType) };
	}

	public static final EnumItem[] convertToEnumItemArray(short value, EnumType enumType) {
		return new EnumItem[] { convertToEnumItem(value, ValueType.SHORT, enumType) };
	}

	public static final EnumItem[] convertToEnumItemArray(float value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.FLOAT, ValueType.ENUM_ARRAY);
	}

	public static final EnumItem[] convertToEnumItemArray(double value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DOUBLE, ValueType.ENUM_ARRAY);
	}

	public static final EnumItem[] convertToEnumItemArray(String value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.STRING, ValueType.ENUM_ARRAY);
	}

	public static final EnumItem[] convertToEnumItemArray(EnumItem value) {
		return new EnumItem[] { value };
	}

	public static final EnumItem[] convertToEnumItemArray(EnumItem[] value) {
		return value;
	}

	public static final EnumItem[] convertToEnumItemArray(EnumItemSet value) {
		if (value == null) {
			return null;
		}
		// Copies the items in the order the set's iterator gives them. An empty set yields an
		// empty array.
		List<EnumItem> list = new ArrayList<EnumItem>();
		Iterator<EnumItem> it = value.iterator();
		while (it.hasNext()) {
			list.add(it.next());
		}
		return list.toArray(new EnumItem[0]);
	}

	public static final EnumItem[] convertToEnumItemArray(EnumItemSet[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_SET_ARRAY, ValueType.ENUM_ARRAY);
	}

	public static final EnumItem[] convertToEnumItemArray(DiscreteFunction value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION, ValueType.ENUM_ARRAY);
	}

	public static final EnumItem[] convertToEnumItemArray(DiscreteFunctionList value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION_LIST, ValueType.ENUM_ARRAY);
	}

	// ..... Primitive Array -> Enum Array .......................................................................................

	public static final EnumItem[] convertToEnumItemArray(boolean[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.BOOLEAN_ARRAY, ValueType.ENUM_ARRAY);
	}

	public static final EnumItem[] convertToEnumItemArray(byte[] value, EnumType enumType) {
		if (value == null) {
			return null;
		}
		EnumItem[] convertedValue = new EnumItem[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			// Each byte goes through the public byte overload and then the private helper, so a
			// null enumType throws on the first element. An empty array returns empty without
			// touching enumType.
			convertedValue[i] = convertToEnumItem(value[i], enumType);
		}
		return convertedValue;
	}

	public static final EnumItem[] convertToEnumItemArray(double[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DOUBLE_ARRAY, ValueType.ENUM_ARRAY);
	}

	public static final EnumItem[] convertToEnumItemArray(float[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.FLOAT_ARRAY, ValueType.ENUM_ARRAY);
	}

	public static final EnumItem[] convertToEnumItemArray(int[] value, EnumType enumType) {
		if (value == null) {
			return null;
		}
		EnumItem[] convertedValue = new EnumItem[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToEnumItem(value[i], enumType);
		}
		return convertedValue;
	}

	public static final EnumItem[] convertToEnumItemArray(long[] value, EnumType enumType) {
		if (value == null) {
			return null;
		}
		EnumItem[] convertedValue = new EnumItem[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToEnumItem(value[i], enumType);
		}
		return convertedValue;
	}

	public static final EnumItem[] convertToEnumItemArray(short[] value, EnumType enumType) {
		if (value == null) {
			return null;
		}
		EnumItem[] convertedValue = new EnumItem[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToEnumItem(value[i], enumType);
		}
		return convertedValue;
	}

	public static final EnumItem[] convertToEnumItemArray(String[] value, EnumType enumType) {
		if (value == null) {
			return null;
		}
		EnumItem[] convertedValue = new EnumItem[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			// Each string is looked up by name. A null enumType or an unknown name throws, and the
			// first failure aborts the whole array.
			convertedValue[i] = convertToEnumItem(value[i], enumType);
		}
		return convertedValue;
	}

	// ..... Single Value -> EnumSet Array .......................................................................................

	public static final EnumItemSet[] convertToEnumItemSetArray(boolean value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.BOOLEAN, ValueType.ENUM_SET_ARRAY);
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(byte value, EnumType enumType) {
		return new EnumItemSet[] { convertToEnumItemSet(value, ValueType.BYTE, enumType) };
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(int value, EnumType enumType) {
		return new EnumItemSet[] { convertToEnumItemSet(value, ValueType.INT, enumType) };
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(long value, EnumType enumType) {
		return new EnumItemSet[] { convertToEnumItemSet(value, ValueType.LONG, enumType) };
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(short value, EnumType enumType) {
		return new EnumItemSet[] { convertToEnumItemSet(value, ValueType.SHORT, enumType) };
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(float value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.FLOAT, ValueType.ENUM_SET_ARRAY);
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(double value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DOUBLE, ValueType.ENUM_SET_ARRAY);
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(String value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.STRING, ValueType.ENUM_SET_ARRAY);
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(EnumItemSet value) {
		return new EnumItemSet[] { value };
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(EnumItem value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM, ValueType.ENUM_SET_ARRAY);
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(DiscreteFunction value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION, ValueType.ENUM_SET_ARRAY);
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(DiscreteFunctionList value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DISCRETE_FUNCTION_LIST, ValueType.ENUM_SET_ARRAY);
	}

	// ..... Primitive Array -> EnumSet Array ....................................................................................

	public static final EnumItemSet[] convertToEnumItemSetArray(boolean[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.BOOLEAN_ARRAY, ValueType.ENUM_SET_ARRAY);
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(byte[] value, EnumType enumType) {
		if (value == null) {
			return null;
		}
		EnumItemSet[] convertedValue = new EnumItemSet[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			// Each element calls the private set builder directly, with BYTE as the source type
			// for error messages. A null enumType throws only when there is at least one element.
			convertedValue[i] = convertToEnumItemSet(value[i], ValueType.BYTE, enumType);
		}
		return convertedValue;
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(double[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.DOUBLE_ARRAY, ValueType.ENUM_SET_ARRAY);
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(float[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.FLOAT_ARRAY, ValueType.ENUM_SET_ARRAY);
	}
	
	public static final EnumItemSet[] convertToEnumItemSetArray(EnumItemSet[] value) {
		return value;
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(int[] value, EnumType enumType) {
		if (value == null) {
			return null;
		}
		EnumItemSet[] convertedValue = new EnumItemSet[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToEnumItemSet(value[i], ValueType.INT, enumType);
		}
		return convertedValue;
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(long[] value, EnumType enumType) {
		if (value == null) {
			return null;
		}
		EnumItemSet[] convertedValue = new EnumItemSet[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToEnumItemSet(value[i], ValueType.LONG, enumType);
		}
		return convertedValue;
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(short[] value, EnumType enumType) {
		if (value == null) {
			return null;
		}
		EnumItemSet[] convertedValue = new EnumItemSet[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = convertToEnumItemSet(value[i], ValueType.SHORT, enumType);
		}
		return convertedValue;
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(String[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.STRING_ARRAY, ValueType.ENUM_SET_ARRAY);
	}

	public static final EnumItemSet[] convertToEnumItemSetArray(EnumItem[] value) {
		throw ValueConverter.conversionNotPossibleException(ValueType.ENUM_ARRAY, ValueType.ENUM_SET_ARRAY);
	}

	/**
	 * Copies a discrete function to a pre-existing double array in a format suitable for the double array
	 * to discrete function conversions. The discrete function is stored as: number of points, then the x and
	 * y values of each point interleaved. 
	 * 
	 * @param value the discrete function to be copied
	 * @param dst the initialised destination array
	 * @param baseIdx the index in the destination array to start copying at
	 * 
	 * @throws IllegalArgumentException if the size of the destination array is not large enough to hold the
	 * 		discrete function. 
	 */	
	private static final void copyDiscreteFunctionToArray(DiscreteFunction value, double[] dst, int baseIdx) {
		// Writes one block at baseIdx: the point count, then x and y for each point.
		// convertToDoubleArray sizes the array and advances the offset to match this block.
		int numPoints = value.size();
		// Checks whether the points fit after the size slot. With an array of length 6 and baseIdx
		// 1, (6 - 1 - 1) / 2 = 2, so up to 2 points fit and a third throws.
		if (numPoints > (dst.length - baseIdx - 1) / 2) {
			throw new IllegalArgumentException("The size of the destination array is " +
				"too small to fit the function (function size: " + value + ", array size: " +
				dst.length + ", offset: " + baseIdx);
		}
		dst[baseIdx] = numPoints;
		int i = baseIdx + 1;
		for (int j = 0; j < numPoints; ++j) {
			dst[i] = value.getX(j);
			dst[i+1] = value.getY(j);
			i += 2;
		}
	}

	private static boolean isDateFormatPattern(String formatPattern) {
		// A null pattern is neither a date nor a hex pattern, which sends convertToString(long,
		// String) to plain decimal.
		return formatPattern != null && formatPattern.contains("@");
	}
	private static boolean isHexFormatPattern(String formatPattern) {
		// The check is a substring test, so "0x" anywhere in the pattern selects hex unless an "@"
		// also appears.
		return formatPattern != null && formatPattern.contains("0x");
	}
	/**
	 * Base for the cached long formatters. Its constructor is private, so only classes nested in
	 * ValueConverter can extend it.
	 */
	static abstract class ToStringConverter {
		private final String formatPattern;

		private ToStringConverter(String formatPattern) {
			this.formatPattern = formatPattern;
		}

		/**
		 * The date subclass reads the stored pattern back through this getter to split off its
		 * exponent and format parts.
		 */
		public final String getFormatPattern() {
			return formatPattern;
		}

		/**
		 * Each subclass turns a raw long into its display text. The hex form keeps no per-call
		 * state, while the date form shares one formatter and synchronizes.
		 */
		public abstract String convertToString(long value);
	}

	/**
	 * Date formatter built from a pattern of the form exponent@format. The raw value is scaled by
	 * ten to the exponent to give milliseconds since the epoch before it is formatted.
	 */
	static class ToDateStringConverter extends ToStringConverter {
		private final SimpleDateFormat simpleDateFormat;
		/**
		 * Multiplier equal to ten raised to the integer before the "@". For example, an exponent
		 * of -3 gives 0.001.
		 */
		private final double dateFormatCoeff;

		private ToDateStringConverter(String formatPattern) {
			super(formatPattern);

			try {
				// The text before the first "@" must be a plain integer. "@HH:mm" has an empty
				// prefix, so parseInt fails and the pattern is rejected.
				dateFormatCoeff = Math.pow(10, Integer.parseInt(
						getFormatPattern().substring(0, getFormatPattern().indexOf("@"))));
				// Everything after the first "@" is handed to SimpleDateFormat unchanged. For
				// example, "-3@HH:mm" gives coefficient 0.001 and format "HH:mm".
				String format = getFormatPattern().substring(getFormatPattern().indexOf("@") + 1);
				// US symbols keep month and day names in English whatever the default locale is.
				// The time zone is the JVM default that SimpleDateFormat picks up.
				simpleDateFormat = new SimpleDateFormat(format, new DateFormatSymbols(Locale.US));
			} catch (RuntimeException ex) {
				// Both the parse error and any invalid-letter error from SimpleDateFormat are
				// wrapped, with the full pattern in the message.
				throw new ValueConversionException("Illegal date format pattern: " + formatPattern, ex);
			}
		}

		@Override
		public synchronized String convertToString(long value) {
			// Zero and negative values print as "-" instead of a date. The product is a double,
			// which the formatter reads as a Number and truncates to whole milliseconds. With
			// exponent -6, 1_500_000_000 gives 1500 ms, 1.5 seconds after the epoch. The cached
			// formatter is not thread-safe, so callers take turns.
			return value > 0 ? simpleDateFormat.format(value * dateFormatCoeff) : "-";
		}
	}
	/**
	 * Hex formatter that has no configuration. Every pattern containing "0x" gets an instance that
	 * produces the same output.
	 */
	static class ToHexStringConverter extends ToStringConverter {
		private ToHexStringConverter() {
			// The stored pattern is always "0x", whatever map key the instance is cached under.
			super("0x");
		}

		@Override
		public String convertToString(long value) {
			StringBuilder sb = new StringBuilder("0x");
			// Long.toHexString prints the unsigned two's-complement form without leading zeros, so
			// negative values show all sixteen digits. Upper-casing gives "0xFF" rather than
			// "0xff".
			sb.append(Long.toHexString(value).toUpperCase());
			return sb.toString();
		}
	}
}
