package cern.japc.spi.value;

import java.util.Map;

import cern.japc.Array2D;
import cern.japc.DiscreteFunction;
import cern.japc.DiscreteFunctionList;
import cern.japc.EnumItem;
import cern.japc.EnumItemSet;
import cern.japc.MapDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueType;

/**
 * The map parameter value: named fields, each a SimpleParameterValue.
 * <p>
 * A named getter reads the field of that name and throws IllegalArgumentException when there is none.
 * A named setter writes into the field, creating it first with the type the descriptor declares for it,
 * or else with the type of the setter; on an immutable value it throws UnsupportedOperationException.
 * </p>
 * @see AbstractMapParameterValue
 */
public class MapParameterValueImpl extends AbstractMapParameterValue {
	private static final long serialVersionUID = 1L;

	/** Creates a map value without fields. */
	public MapParameterValueImpl() {
		super();
	}

	/** Creates a map value from the names and values paired by index. */
	public MapParameterValueImpl(String[] names, SimpleParameterValue[] values) {
		super(names, values);
	}

	/** Creates a map value holding the given map, which is not copied. */
	public MapParameterValueImpl(Map<String, SimpleParameterValue> namesAndValues) {
		super(namesAndValues);
	}

	/** Creates a map value without fields whose fields, once set, take the types the descriptor declares. */
	public MapParameterValueImpl(MapDescriptor mapDescriptor) {
		super(mapDescriptor);
	}

	@Override
	public MapParameterValueImpl makeMutable() {
		return (MapParameterValueImpl) super.makeMutable();
	}

	/** Returns the field of the given name, or throws IllegalArgumentException if there is none. */
	private SimpleParameterValue getExisting(String name) {
		SimpleParameterValue value = get(name);
		if (value == null) {
			throw new IllegalArgumentException("No field " + name + " in this map parameter value");
		}
		return value;
	}

	/** Returns the field of the given name, created if need be, once this value is found mutable. */
	private SimpleParameterValue fieldToSet(String name, ValueType valueType) {
		checkMutable();
		return createOrGetValue(name, valueType);
	}

	/* Get Methods */

	public int getLength(String name) {
		return getExisting(name).getLength();
	}

	public String getUnit(String name) {
		return getExisting(name).getUnit();
	}

	public double getMinValue(String name) {
		return getExisting(name).getMinValue();
	}

	public double getMaxValue(String name) {
		return getExisting(name).getMaxValue();
	}

	public ValueType getValueType(String name) {
		return getExisting(name).getValueType();
	}

	public boolean getBoolean(String name) {
		return getExisting(name).getBoolean();
	}

	public boolean getBoolean(String name, int i) {
		return getExisting(name).getBoolean(i);
	}

	public boolean[] getBooleans(String name) {
		return getExisting(name).getBooleans();
	}

	/** As in the simple values, the two ints are the start index and the length in the flat array. */
	public boolean[] getBooleans(String name, int startIndex, int length) {
		return getExisting(name).getBooleans(startIndex, length);
	}

	public byte getByte(String name) {
		return getExisting(name).getByte();
	}

	public byte getByte(String name, int i) {
		return getExisting(name).getByte(i);
	}

	public byte[] getBytes(String name) {
		return getExisting(name).getBytes();
	}

	/** As in the simple values, the two ints are the start index and the length in the flat array. */
	public byte[] getBytes(String name, int startIndex, int length) {
		return getExisting(name).getBytes(startIndex, length);
	}

	public double getDouble(String name) {
		return getExisting(name).getDouble();
	}

	public double getDouble(String name, int i) {
		return getExisting(name).getDouble(i);
	}

	public double[] getDoubles(String name) {
		return getExisting(name).getDoubles();
	}

	/** As in the simple values, the two ints are the start index and the length in the flat array. */
	public double[] getDoubles(String name, int startIndex, int length) {
		return getExisting(name).getDoubles(startIndex, length);
	}

	public float getFloat(String name) {
		return getExisting(name).getFloat();
	}

	public float getFloat(String name, int i) {
		return getExisting(name).getFloat(i);
	}

	public float[] getFloats(String name) {
		return getExisting(name).getFloats();
	}

	/** As in the simple values, the two ints are the start index and the length in the flat array. */
	public float[] getFloats(String name, int startIndex, int length) {
		return getExisting(name).getFloats(startIndex, length);
	}

	public int getInt(String name) {
		return getExisting(name).getInt();
	}

	public int getInt(String name, int i) {
		return getExisting(name).getInt(i);
	}

	public int[] getInts(String name) {
		return getExisting(name).getInts();
	}

	/** As in the simple values, the two ints are the start index and the length in the flat array. */
	public int[] getInts(String name, int startIndex, int length) {
		return getExisting(name).getInts(startIndex, length);
	}

	public long getLong(String name) {
		return getExisting(name).getLong();
	}

	public long getLong(String name, int i) {
		return getExisting(name).getLong(i);
	}

	public long[] getLongs(String name) {
		return getExisting(name).getLongs();
	}

	/** As in the simple values, the two ints are the start index and the length in the flat array. */
	public long[] getLongs(String name, int startIndex, int length) {
		return getExisting(name).getLongs(startIndex, length);
	}

	public short getShort(String name) {
		return getExisting(name).getShort();
	}

	public short getShort(String name, int i) {
		return getExisting(name).getShort(i);
	}

	public short[] getShorts(String name) {
		return getExisting(name).getShorts();
	}

	/** As in the simple values, the two ints are the start index and the length in the flat array. */
	public short[] getShorts(String name, int startIndex, int length) {
		return getExisting(name).getShorts(startIndex, length);
	}

	public String getString(String name) {
		return getExisting(name).getString();
	}

	public String getString(String name, int i) {
		return getExisting(name).getString(i);
	}

	public String[] getStrings(String name) {
		return getExisting(name).getStrings();
	}

	/** As in the simple values, the two ints are the start index and the length in the flat array. */
	public String[] getStrings(String name, int startIndex, int length) {
		return getExisting(name).getStrings(startIndex, length);
	}

	public EnumItem getEnumItem(String name) {
		return getExisting(name).getEnumItem();
	}

	public EnumItemSet getEnumItemSet(String name) {
		return getExisting(name).getEnumItemSet();
	}

	public DiscreteFunction getDiscreteFunction(String name) {
		return getExisting(name).getDiscreteFunction();
	}

	public DiscreteFunctionList getDiscreteFunctionList(String name) {
		return getExisting(name).getDiscreteFunctionList();
	}

	public int getRowCount(String name) {
		return getExisting(name).getRowCount();
	}

	public int getColumnCount(String name) {
		return getExisting(name).getColumnCount();
	}

	public Array2D getArray2D(String name) {
		return getExisting(name).getArray2D();
	}

	public Object getObject(String name) {
		return getExisting(name).getObject();
	}

	public Object getObject(String name, int index) {
		return getExisting(name).getObject(index);
	}

	/* Set Methods */

	public void setBoolean(String name, boolean value) {
		fieldToSet(name, ValueType.BOOLEAN).setBoolean(value);
	}

	public void setBoolean(String name, int index, boolean value) {
		fieldToSet(name, ValueType.BOOLEAN_ARRAY).setBoolean(index, value);
	}

	public void setBooleans(String name, boolean[] values) {
		fieldToSet(name, ValueType.BOOLEAN_ARRAY).setBooleans(values);
	}

	public void setBooleans2D(String name, boolean[] values, int[] dimensions) {
		fieldToSet(name, ValueType.BOOLEAN_ARRAY_2D).setBooleans2D(values, dimensions);
	}

	public void setByte(String name, byte value) {
		fieldToSet(name, ValueType.BYTE).setByte(value);
	}

	public void setByte(String name, int index, byte value) {
		fieldToSet(name, ValueType.BYTE_ARRAY).setByte(index, value);
	}

	public void setBytes(String name, byte[] values) {
		fieldToSet(name, ValueType.BYTE_ARRAY).setBytes(values);
	}

	public void setBytes2D(String name, byte[] values, int[] dimensions) {
		fieldToSet(name, ValueType.BYTE_ARRAY_2D).setBytes2D(values, dimensions);
	}

	public void setDouble(String name, double value) {
		fieldToSet(name, ValueType.DOUBLE).setDouble(value);
	}

	public void setDouble(String name, int index, double value) {
		fieldToSet(name, ValueType.DOUBLE_ARRAY).setDouble(index, value);
	}

	public void setDoubles(String name, double[] values) {
		fieldToSet(name, ValueType.DOUBLE_ARRAY).setDoubles(values);
	}

	public void setDoubles2D(String name, double[] values, int[] dimensions) {
		fieldToSet(name, ValueType.DOUBLE_ARRAY_2D).setDoubles2D(values, dimensions);
	}

	public void setFloat(String name, float value) {
		fieldToSet(name, ValueType.FLOAT).setFloat(value);
	}

	public void setFloat(String name, int index, float value) {
		fieldToSet(name, ValueType.FLOAT_ARRAY).setFloat(index, value);
	}

	public void setFloats(String name, float[] values) {
		fieldToSet(name, ValueType.FLOAT_ARRAY).setFloats(values);
	}

	public void setFloats2D(String name, float[] values, int[] dimensions) {
		fieldToSet(name, ValueType.FLOAT_ARRAY_2D).setFloats2D(values, dimensions);
	}

	public void setInt(String name, int value) {
		fieldToSet(name, ValueType.INT).setInt(value);
	}

	public void setInt(String name, int index, int value) {
		fieldToSet(name, ValueType.INT_ARRAY).setInt(index, value);
	}

	public void setInts(String name, int[] values) {
		fieldToSet(name, ValueType.INT_ARRAY).setInts(values);
	}

	public void setInts2D(String name, int[] values, int[] dimensions) {
		fieldToSet(name, ValueType.INT_ARRAY_2D).setInts2D(values, dimensions);
	}

	public void setLong(String name, long value) {
		fieldToSet(name, ValueType.LONG).setLong(value);
	}

	public void setLong(String name, int index, long value) {
		fieldToSet(name, ValueType.LONG_ARRAY).setLong(index, value);
	}

	public void setLongs(String name, long[] values) {
		fieldToSet(name, ValueType.LONG_ARRAY).setLongs(values);
	}

	public void setLongs2D(String name, long[] values, int[] dimensions) {
		fieldToSet(name, ValueType.LONG_ARRAY_2D).setLongs2D(values, dimensions);
	}

	public void setShort(String name, short value) {
		fieldToSet(name, ValueType.SHORT).setShort(value);
	}

	public void setShort(String name, int index, short value) {
		fieldToSet(name, ValueType.SHORT_ARRAY).setShort(index, value);
	}

	public void setShorts(String name, short[] values) {
		fieldToSet(name, ValueType.SHORT_ARRAY).setShorts(values);
	}

	public void setShorts2D(String name, short[] values, int[] dimensions) {
		fieldToSet(name, ValueType.SHORT_ARRAY_2D).setShorts2D(values, dimensions);
	}

	public void setString(String name, String value) {
		fieldToSet(name, ValueType.STRING).setString(value);
	}

	public void setString(String name, int index, String value) {
		fieldToSet(name, ValueType.STRING_ARRAY).setString(index, value);
	}

	public void setStrings(String name, String[] values) {
		fieldToSet(name, ValueType.STRING_ARRAY).setStrings(values);
	}

	public void setStrings2D(String name, String[] values, int[] dimensions) {
		fieldToSet(name, ValueType.STRING_ARRAY_2D).setStrings2D(values, dimensions);
	}

	public void setEnumItem(String name, EnumItem value) {
		fieldToSet(name, ValueType.ENUM).setEnumItem(value);
	}

	public void setEnumItemSet(String name, EnumItemSet value) {
		fieldToSet(name, ValueType.ENUM_SET).setEnumItemSet(value);
	}

	public void setDiscreteFunction(String name, DiscreteFunction value) {
		fieldToSet(name, ValueType.DISCRETE_FUNCTION).setDiscreteFunction(value);
	}

	public void setDiscreteFunctionList(String name, DiscreteFunctionList value) {
		fieldToSet(name, ValueType.DISCRETE_FUNCTION_LIST).setDiscreteFunctionList(value);
	}

	/**
	 * A new field takes the type of the object: a boxed scalar, String, enum item, enum item set or discrete
	 * function (list) gives the scalar type, an array of these the array type, an Array2D the 2D type.
	 */
	public void setObject(String name, Object object) {
		if (object == null) {
			throw new IllegalArgumentException("value must be non-null");
		}
		ValueType valueType;
		if (object instanceof DiscreteFunction) {
			valueType = ValueType.DISCRETE_FUNCTION;
		} else if (object instanceof DiscreteFunctionList) {
			valueType = ValueType.DISCRETE_FUNCTION_LIST;
		} else if (object instanceof Array2D) {
			valueType = withDimensions(((Array2D) object).getInternalComponentType(), "_ARRAY_2D");
		} else if (object.getClass().isArray()) {
			valueType = withDimensions(componentTypeOf(object.getClass().getComponentType()), "_ARRAY");
		} else {
			valueType = componentTypeOf(object.getClass());
		}
		if (valueType == null) {
			throw new IllegalArgumentException("unsupported type: " + object.getClass());
		}
		fieldToSet(name, valueType).setObject(object);
	}

	/** A new field takes the 2D type of the array's component type. */
	public void setObjects2D(String name, Object values, int[] dimensions) {
		if (values == null) {
			throw new IllegalArgumentException("value must be non-null");
		}
		ValueType valueType = values.getClass().isArray()
				? withDimensions(componentTypeOf(values.getClass().getComponentType()), "_ARRAY_2D") : null;
		if (valueType == null) {
			throw new IllegalArgumentException("unsupported type: " + values.getClass());
		}
		fieldToSet(name, valueType).setObjects2D(values, dimensions);
	}

	/** The scalar value type of a (boxed or primitive) class, or null if it has none. */
	private static ValueType componentTypeOf(Class<?> c) {
		if (c == Boolean.class || c == boolean.class) {
			return ValueType.BOOLEAN;
		} else if (c == Byte.class || c == byte.class) {
			return ValueType.BYTE;
		} else if (c == Short.class || c == short.class) {
			return ValueType.SHORT;
		} else if (c == Integer.class || c == int.class) {
			return ValueType.INT;
		} else if (c == Long.class || c == long.class) {
			return ValueType.LONG;
		} else if (c == Float.class || c == float.class) {
			return ValueType.FLOAT;
		} else if (c == Double.class || c == double.class) {
			return ValueType.DOUBLE;
		} else if (c == String.class) {
			return ValueType.STRING;
		} else if (EnumItem.class.isAssignableFrom(c)) {
			return ValueType.ENUM;
		} else if (EnumItemSet.class.isAssignableFrom(c)) {
			return ValueType.ENUM_SET;
		}
		return null;
	}

	/** The array or 2D type of a scalar type, or null for null. */
	private static ValueType withDimensions(ValueType scalarType, String suffix) {
		return scalarType == null ? null : ValueType.valueOf(scalarType.name() + suffix);
	}
}
