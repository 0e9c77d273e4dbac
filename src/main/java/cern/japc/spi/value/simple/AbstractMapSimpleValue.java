/*
 * Lets a single simple value be used through the entry-name-keyed, map-style interface of
 * SimpleParameterValue. Each method that takes an entry name ignores it and forwards any other
 * arguments unchanged to the matching unnamed overload, so every name, including null or an
 * unknown one, reaches the one stored value. The map view therefore has exactly one entry:
 * getNames reports "value" and size reports 1. put copies data from another simple value by
 * choosing a setter from that value's ValueType. remove changes nothing and returns null.
 */
package cern.japc.spi.value.simple;

import cern.japc.Array2D;
import cern.japc.DiscreteFunction;
import cern.japc.DiscreteFunctionList;
import cern.japc.EnumItem;
import cern.japc.EnumItemSet;
import cern.japc.SimpleParameterValue;
import cern.japc.Type;
import cern.japc.ValueConversionException;
import cern.japc.ValueType;
import cern.japc.spi.value.core.ParameterValueImpl;

import java.io.Serializable;

/**
 * Abstract: the unnamed accessors that every method here delegates to come from the superclass,
 * the implemented interface and concrete subclasses, not from this class.
 */
public abstract class AbstractMapSimpleValue extends ParameterValueImpl implements SimpleParameterValue, Serializable, Cloneable {

	/**
	 * Fixed stream identifier for Java serialization; changing it makes instances serialized
	 * earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 5858383922298841085L;

	/**
	 * getNames returns this same array instance to every caller of every instance, so callers must
	 * treat it as read-only.
	 */
	protected static final String[] VALUE_STRING_ARRAY = new String[] { "value" };

	public AbstractMapSimpleValue() {
		// Tags the value with Type.SIMPLE in ParameterValueImpl, which sets the value's kind apart
		// from other ParameterValueImpl types.
		super(Type.SIMPLE);
	}

	public AbstractMapSimpleValue makeMutable() {
		// Covariant override so callers get this type without casting. The cast holds only if the
		// superclass returns an object of this runtime class; otherwise it throws
		// ClassCastException.
		return (AbstractMapSimpleValue) super.makeMutable();
	}

	/* Get Methods */

	public SimpleParameterValue get(String entryName) {
		// The name is not checked, so any name returns this same object, never null and never a
		// copy.
		return this;
	}

	public boolean getBoolean(String entryName, int row) {
		// Like every named getter below, entryName is dropped and only the row index is passed on,
		// so out-of-range rows are handled by the unnamed overload.
		return getBoolean(row);
	}

	public boolean getBoolean(String entryName) {
		return getBoolean();
	}

	public boolean[] getBooleans(String entryName, int fromIndex, int length) {
		// fromIndex and length are forwarded as given; for example, (2, 3) asks the unnamed
		// overload for elements 2, 3 and 4.
		return getBooleans(fromIndex, length);
	}

	public boolean[] getBooleans(String entryName) {
		return getBooleans();
	}

	public byte getByte(String entryName, int row) {
		return getByte(row);
	}

	public byte getByte(String entryName) {
		return getByte();
	}

	public byte[] getBytes(String entryName, int fromIndex, int length) {
		return getBytes(fromIndex, length);
	}

	public byte[] getBytes(String entryName) {
		return getBytes();
	}

	public double getDouble(String entryName, int row) {
		return getDouble(row);
	}

	public double getDouble(String entryName) {
		return getDouble();
	}

	public double[] getDoubles(String entryName, int fromIndex, int length) {
		return getDoubles(fromIndex, length);
	}

	public double[] getDoubles(String entryName) {
		return getDoubles();
	}

	public float getFloat(String entryName, int row) {
		return getFloat(row);
	}

	public float getFloat(String entryName) {
		return getFloat();
	}

	public float[] getFloats(String entryName, int fromIndex, int length) {
		return getFloats(fromIndex, length);
	}

	public float[] getFloats(String entryName) {
		return getFloats();
	}

	public int getInt(String entryName, int row) {
		return getInt(row);
	}

	public int getInt(String entryName) {
		return getInt();
	}

	public int[] getInts(String entryName, int fromIndex, int length) {
		return getInts(fromIndex, length);
	}

	public int[] getInts(String entryName) {
		return getInts();
	}

	public int getLength(String entryName) {
		// The length reported is that of the single stored value, whatever name is asked for.
		return getLength();
	}

	public long getLong(String entryName, int row) {
		return getLong(row);
	}

	public long getLong(String entryName) {
		return getLong();
	}

	public long[] getLongs(String entryName, int fromIndex, int length) {
		return getLongs(fromIndex, length);
	}

	public long[] getLongs(String entryName) {
		return getLongs();
	}

	public double getMaxValue(String entryName) {
		// Minimum and maximum are likewise those of the single value; there is no per-entry range.
		return getMaxValue();
	}

	public double getMinValue(String entryName) {
		return getMinValue();
	}

	public String[] getNames() {
		// Exactly one name, matching size() returning 1, even though lookups accept any name.
		return VALUE_STRING_ARRAY;
	}

	public Object getObject(String entryName) {
		// Returns the whole value as an object; the row variant below reads one element of it.
		return getObject();
	}

	public Object getObject(String entryName, int row) {
		return getObject(row);
	}

	public short getShort(String entryName, int row) {
		return getShort(row);
	}

	public short getShort(String entryName) {
		return getShort();
	}

	public short[] getShorts(String entryName, int fromIndex, int length) {
		return getShorts(fromIndex, length);
	}

	public short[] getShorts(String entryName) {
		return getShorts();
	}

	public String getString(String entryName, int row) {
		return getString(row);
	}

	public String getString(String entryName) {
		return getString();
	}

	public String[] getStrings(String entryName, int fromIndex, int length) {
		return getStrings(fromIndex, length);
	}

	public String[] getStrings(String entryName) {
		return getStrings();
	}

	public EnumItem getEnumItem(String entryName) {
		return getEnumItem();
	}

	public EnumItemSet getEnumItemSet(String entryName) {
		return getEnumItemSet();
	}

	public DiscreteFunction getDiscreteFunction(String entryName) {
		return getDiscreteFunction();
	}

	public DiscreteFunctionList getDiscreteFunctionList(String entryName) {
		return getDiscreteFunctionList();
	}

	public EnumItem[] getEnumItems(String entryName) {
		return getEnumItems();
	}

	public EnumItemSet[] getEnumItemSets(String entryName) {
		return getEnumItemSets();
	}

	public int getRowCount(String entryName) {
		// Row and column counts are the stored value's dimensions; for a 1D or scalar value they
		// are whatever the unnamed overload reports.
		return getRowCount();
	}

	public int getColumnCount(String entryName) {
		return getColumnCount();
	}

	public Array2D getArray2D(String entryName) {
		return getArray2D();
	}

	public String getUnit(String entryName) {
		return getUnit();
	}

	public ValueType getValueType(String entryName) {
		return getValueType();
	}

	public void put(String entryName, SimpleParameterValue simpleValue) {
		// A null source is ignored: nothing is written and no exception is thrown.
		if (simpleValue == null) return;
		// The source's type is read once and picks exactly one setter below, so the stored value
		// takes the source's type rather than being converted to the current one.
		ValueType vt = simpleValue.getValueType();
		if (vt == ValueType.BOOLEAN) {
			setBoolean(simpleValue.getBoolean());
		} else if (vt == ValueType.BOOLEAN_ARRAY) {
			setBooleans(simpleValue.getBooleans());
		} else if (vt == ValueType.BOOLEAN_ARRAY_2D) {
			// A 2D source is copied as its flat row-major array plus its dimensions. For example,
			// a 2x3 source gives a 6-element array and size {2, 3}, and both must agree for the
			// setter to accept them.
			setBooleans2D(simpleValue.getBooleans(), new int[] { simpleValue.getRowCount(), simpleValue.getColumnCount() });
		} else if (vt == ValueType.BYTE) {
			setByte(simpleValue.getByte());
		} else if (vt == ValueType.BYTE_ARRAY) {
			setBytes(simpleValue.getBytes());
		} else if (vt == ValueType.BYTE_ARRAY_2D) {
			setBytes2D(simpleValue.getBytes(), new int[] { simpleValue.getRowCount(), simpleValue.getColumnCount() });
		} else if (vt == ValueType.DOUBLE) {
			setDouble(simpleValue.getDouble());
		} else if (vt == ValueType.DOUBLE_ARRAY) {
			setDoubles(simpleValue.getDoubles());
		} else if (vt == ValueType.DOUBLE_ARRAY_2D) {
			setDoubles2D(simpleValue.getDoubles(), new int[] { simpleValue.getRowCount(), simpleValue.getColumnCount() });
		} else if (vt == ValueType.FLOAT) {
			setFloat(simpleValue.getFloat());
		} else if (vt == ValueType.FLOAT_ARRAY) {
			setFloats(simpleValue.getFloats());
		} else if (vt == ValueType.FLOAT_ARRAY_2D) {
			setFloats2D(simpleValue.getFloats(), new int[] { simpleValue.getRowCount(), simpleValue.getColumnCount() });
		} else if (vt == ValueType.INT) {
			setInt(simpleValue.getInt());
		} else if (vt == ValueType.INT_ARRAY) {
			setInts(simpleValue.getInts());
		} else if (vt == ValueType.INT_ARRAY_2D) {
			setInts2D(simpleValue.getInts(), new int[] { simpleValue.getRowCount(), simpleValue.getColumnCount() });
		} else if (vt == ValueType.LONG) {
			setLong(simpleValue.getLong());
		} else if (vt == ValueType.LONG_ARRAY) {
			setLongs(simpleValue.getLongs());
		} else if (vt == ValueType.LONG_ARRAY_2D) {
			setLongs2D(simpleValue.getLongs(), new int[] { simpleValue.getRowCount(), simpleValue.getColumnCount() });
		} else if (vt == ValueType.SHORT) {
			setShort(simpleValue.getShort());
		} else if (vt == ValueType.SHORT_ARRAY) {
			setShorts(simpleValue.getShorts());
		} else if (vt == ValueType.SHORT_ARRAY_2D) {
			setShorts2D(simpleValue.getShorts(), new int[] { simpleValue.getRowCount(), simpleValue.getColumnCount() });
		} else if (vt == ValueType.STRING) {
			setString(simpleValue.getString());
		} else if (vt == ValueType.STRING_ARRAY) {
			setStrings(simpleValue.getStrings());
		} else if (vt == ValueType.STRING_ARRAY_2D) {
			setStrings2D(simpleValue.getStrings(), new int[] { simpleValue.getRowCount(), simpleValue.getColumnCount() });
		} else if (vt == ValueType.ENUM) {
			// The enum, enum-set and discrete-function branches pass the source's objects straight
			// to the setters; whether they are copied depends on those setters.
			setEnumItem(simpleValue.getEnumItem());
		} else if (vt == ValueType.ENUM_SET) {
			setEnumItemSet(simpleValue.getEnumItemSet());
		} else if (vt == ValueType.DISCRETE_FUNCTION) {
			setDiscreteFunction(simpleValue.getDiscreteFunction());
		} else if (vt == ValueType.DISCRETE_FUNCTION_LIST) {
			setDiscreteFunctionList(simpleValue.getDiscreteFunctionList());
		} else if (vt == ValueType.ENUM_ARRAY) {
			setEnumItems(simpleValue.getEnumItems());
		} else if (vt == ValueType.ENUM_SET_ARRAY) {
			setEnumItemSets(simpleValue.getEnumItemSets());
		} else {
			// Any type not matched above, including a null vt, throws before any setter runs, so
			// the current value stays unchanged.
			throw new ValueConversionException("ValueType is unknown type=" + vt);
		}
	}

	public SimpleParameterValue remove(String entryName) {
		// The single entry cannot be removed: nothing changes and the caller always gets null, the
		// same as for a missing entry.
		return null;
	}

	/* Set Methods */

	public void setBoolean(String entryName, boolean value) {
		// Like every named setter below, entryName is dropped, so writing under any name
		// overwrites the single stored value.
		setBoolean(value);
	}

	public void setBoolean(String entryName, int row, boolean value) {
		setBoolean(row, value);
	}

	public void setBooleans(String entryName, boolean[] value) {
		setBooleans(value);
	}

	public void setBooleans2D(String entryName, boolean[] value, int[] size) {
		// The flat array and size {rows, columns} are forwarded together; keeping their lengths
		// consistent is left to the unnamed setter.
		setBooleans2D(value, size);
	}

	public void setByte(String entryName, byte value) {
		setByte(value);
	}

	public void setByte(String entryName, int row, byte value) {
		setByte(row, value);
	}

	public void setBytes(String entryName, byte[] value) {
		setBytes(value);
	}

	public void setBytes2D(String entryName, byte[] value, int[] size) {
		setBytes2D(value, size);
	}

	public void setDouble(String entryName, double value) {
		setDouble(value);
	}

	public void setDouble(String entryName, int entry, double value) {
		// The parameter named entry here, as in setFloat below, plays the same part as row in the
		// other indexed setters: it is the element index inside the array.
		setDouble(entry, value);
	}

	public void setDoubles(String entryName, double[] value) {
		setDoubles(value);
	}

	public void setDoubles2D(String entryName, double[] value, int[] size) {
		setDoubles2D(value, size);
	}

	public void setFloat(String entryName, float value) {
		setFloat(value);
	}

	public void setFloat(String entryName, int entry, float value) {
		setFloat(entry, value);
	}

	public void setFloats(String entryName, float[] value) {
		setFloats(value);
	}

	public void setFloats2D(String entryName, float[] value, int[] size) {
		setFloats2D(value, size);
	}

	public void setInt(String entryName, int row, int value) {
		setInt(row, value);
	}

	public void setInt(String entryName, int value) {
		setInt(value);
	}

	public void setInts(String entryName, int[] value) {
		setInts(value);
	}

	public void setInts2D(String entryName, int[] value, int[] size) {
		setInts2D(value, size);
	}

	public void setLong(String entryName, int row, long value) {
		setLong(row, value);
	}

	public void setLong(String entryName, long value) {
		setLong(value);
	}

	public void setLongs(String entryName, long[] value) {
		setLongs(value);
	}

	public void setLongs2D(String entryName, long[] value, int[] size) {
		setLongs2D(value, size);
	}

	public void setObject(String entryName, Object value) {
		// Object and 2D-object setters forward the value untouched; the unnamed overload decides
		// how to interpret it.
		setObject(value);
	}

	public void setObjects2D(String entryName, Object value, int[] size) {
		setObjects2D(value, size);
	}

	public void setShort(String entryName, int row, short value) {
		setShort(row, value);
	}

	public void setShort(String entryName, short value) {
		setShort(value);
	}

	public void setShorts(String entryName, short[] value) {
		setShorts(value);
	}

	public void setShorts2D(String entryName, short[] value, int[] size) {
		setShorts2D(value, size);
	}

	public void setString(String entryName, int row, String value) {
		setString(row, value);
	}

	public void setString(String entryName, String value) {
		setString(value);
	}

	public void setStrings(String entryName, String[] value) {
		setStrings(value);
	}

	public void setStrings2D(String entryName, String[] value, int[] size) {
		setStrings2D(value, size);
	}

	public void setEnumItem(String entryName, EnumItem value) {
		setEnumItem(value);
	}

	public void setEnumItems2D(String entryName, EnumItem[] value, int[] size) {
		// The enum 2D setters follow the same flat-array-plus-dimensions layout as the primitive
		// 2D setters.
		setEnumItems2D(value, size);
	}

	public void setEnumItemSet(String entryName, EnumItemSet value) {
		setEnumItemSet(value);
	}

	public void setEnumItemSets2D(String entryName, EnumItemSet[] value, int[] size) {
		setEnumItemSets2D(value, size);
	}

	public void setDiscreteFunction(String entryName, DiscreteFunction value) {
		setDiscreteFunction(value);
	}

	public void setDiscreteFunctionList(String entryName, DiscreteFunctionList value) {
		setDiscreteFunctionList(value);
	}

	public int size() {
		// Always 1, matching the single name from getNames, whatever value type is stored.
		return 1;
	}

}
