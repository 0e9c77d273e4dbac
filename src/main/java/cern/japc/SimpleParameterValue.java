package cern.japc;

public interface SimpleParameterValue
   extends MapParameterValue
{
   /**
    * Returns the array length.
    * 
    * @return the array length
    */
   int getLength();

   /**
    * Returns the unit string. If no unit exists, null is returned.
    * 
    * @return the unit string or null.
    */
   String getUnit();

   /**
    * Returns the minimum value. If no minimum value exists, Double.NaN is returned.
    * 
    * @return min value, or Double.NaN.
    */
   double getMinValue();

   /**
    * Returns the maximum value. If no maximum value exists, Double.NaN is returned.
    * 
    * @return max value, or Double.NaN.
    */
   double getMaxValue();

   /**
    * Gets value status. If status is not know it is SimpleValueStatus.OK.
    * 
    * @return value status
    */
   SimpleValueStatus getValueStatus();

   /**
    * Sets the value status.
    * 
    * @param status the new value status
    */
   void setValueStatus(SimpleValueStatus status);

   /**
    * Gets value type.
    * 
    * @return the value type
    * @see #getObject()
    */
   ValueType getValueType();

   /**
    * Returns scalar boolean value.
    * 
    * @return scalar boolean value
    * @throws ValueException if this SimpleParameterValue is not a scalar
    * @throws ClassCastException if the value is not a scalar boolean
    */
   boolean getBoolean();

   /**
    * Returns scalar byte value.
    * 
    * @return scalar byte value
    * @throws ValueException if this SimpleParameterValue is not a scalar
    * @throws ClassCastException if the value is not a scalar byte
    */
   byte getByte();

   /**
    * Returns scalar double value. If this SimpleParameterValue is a non-scalar parameter value, the first element is returned.
    * 
    * @return scalar double value
    * @throws ClassCastException if the value is not a scalar double
    */
   double getDouble();

   /**
    * Returns scalar float value. If this SimpleParameterValue is a non-scalar parameter value, the first element is returned.
    * 
    * @return scalar float value
    * @throws ValueException if this SimpleParameterValue is an empty array value
    * @throws ClassCastException if the value is not a scalar float
    */
   float getFloat();

   /**
    * Returns scalar int value. If this SimpleParameterValue is a non-scalar parameter value, the first element is returned.
    * 
    * @return scalar int value
    * @throws ValueException if this SimpleParameterValue is an empty array value
    * @throws ClassCastException if the value is not a scalar int
    */
   int getInt();

   /**
    * Returns scalar long value. If this SimpleParameterValue is a non-scalar parameter value, the first element is returned.
    * 
    * @return scalar long value
    * @throws ValueException if this SimpleParameterValue is an empty array value
    * @throws ClassCastException if the value is not a scalar long
    */
   long getLong();

   /**
    * Returns scalar short value. If this SimpleParameterValue is a non-scalar parameter value, the first element is returned.
    * 
    * @return scalar short value
    * @throws ValueException if this SimpleParameterValue is an empty array value
    * @throws ClassCastException if the value is not a scalar short
    */
   short getShort();

   /**
    * Returns scalar EnumItem value.
    * 
    * @return scalar EnumItem value
    * @throws ValueException if this SimpleParameterValue is not a scalar
    * @throws ClassCastException if the value is not a scalar EnumItem
    */
   EnumItem getEnumItem();

   /**
    * Returns scalar EnumItemSet value.
    * 
    * @return scalar EnumItemSet value
    * @throws ValueException if this SimpleParameterValue is not a scalar
    * @throws ClassCastException if the value is not a scalar EnumItemSet
    */
   EnumItemSet getEnumItemSet();

   /**
    * Returns scalar DiscreteFunction value.
    * 
    * @return scalar DiscreteFunction value
    * @throws ValueException if this SimpleParameterValue is not a scalar
    * @throws ClassCastException if the value is not a scalar DiscreteFunction
    */
   DiscreteFunction getDiscreteFunction();

   /**
    * Returns scalar DiscreteFunctionList value.
    * 
    * @return scalar DiscreteFunctionList value
    * @throws ValueException if this SimpleParameterValue is not a scalar
    * @throws ClassCastException if the value is not a scalar DiscreteFunctionList
    */
   DiscreteFunctionList getDiscreteFunctionList();

   /**
    * Returns array boolean value element.
    * 
    * @param index the element index
    * @return array boolean value element
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array boolean value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   boolean getBoolean(int index);

   /**
    * Returns array byte value element.
    * 
    * @param index the element index
    * @return array byte value element
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array byte value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   byte getByte(int index);

   /**
    * Returns array double value element.
    * 
    * @param index the element index
    * @return array double value element
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array double value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   double getDouble(int index);

   /**
    * Returns array float value element.
    * 
    * @param index the element index
    * @return array float value element
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array float value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   float getFloat(int index);

   /**
    * Returns array int value element.
    * 
    * @param index the element index
    * @return array int value element
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array int value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   int getInt(int index);

   /**
    * Returns array long value element.
    * 
    * @param index the element index
    * @return array long value element
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array long value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   long getLong(int index);

   /**
    * Returns array short value element.
    * 
    * @param index the element index
    * @return array short value element
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array short value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   short getShort(int index);

   /**
    * Returns array String value element.
    * 
    * @param index the element index
    * @return array String value element
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array String value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   String getString(int index);

   /**
    * Returns array boolean value. If the value contains a scalar boolean, an array only containing this boolean value is returned.
    * 
    * @return boolean value
    * @throws ClassCastException if the value is not an array boolean value
    */
   boolean[] getBooleans();

   /**
    * Returns array byte value.
    * 
    * @return array byte value
    * @throws ClassCastException if the value is not an array byte value
    */
   byte[] getBytes();

   /**
    * Returns array double value. If the value contains a scalar double, an array only containing this double value is returned.
    * 
    * @return double value
    * @throws ClassCastException if the value is not an array double value
    */
   double[] getDoubles();

   /**
    * Returns array float value. If the value contains a scalar float, an array only containing this float value is returned.
    * 
    * @return float value
    * @throws ClassCastException if the value is not an array float value
    */
   float[] getFloats();

   /**
    * Returns array int value. If the value contains a scalar int, an array only containing this int value is returned.
    * 
    * @return int value
    * @throws ClassCastException if the value is not an array int value
    */
   int[] getInts();

   /**
    * Returns array long value. If the value contains a scalar long, an array only containing this long value is returned.
    * 
    * @return long value
    * @throws ClassCastException if the value is not an array long value
    */
   long[] getLongs();

   /**
    * Returns array short value. If the value contains a scalar short, an array only containing this short value is returned.
    * 
    * @return short value
    * @throws ClassCastException if the value is not an array short value
    */
   short[] getShorts();

   /**
    * Returns array String value. If the value contains a scalar String, an array only containing this String value is returned.
    * 
    * @return String value
    * @throws ClassCastException if the value is not an array String value
    */
   String[] getStrings();

   /**
    * Returns array EnumItem value. If the value contains a scalar EnumItem, an array only containing this EnumItem value is returned.
    * 
    * @return EnumItem[] value
    * @throws ClassCastException if the value is not an array of EnumItem
    */
   EnumItem[] getEnumItems();

   /**
    * Returns array EnumItem value element.
    * 
    * @param index the element index
    * @return array EnumItem value element
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array EnumItem value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   EnumItem getEnumItem(int index);

   /**
    * Returns array EnumItemSet value. If the value contains a scalar EnumItemSet, an array only containing this EnumItemSet value is returned.
    * 
    * @return EnumItemSet[] value
    * @throws ClassCastException if the value is not an array of EnumItemSet
    */
   EnumItemSet[] getEnumItemSets();

   /**
    * Returns array EnumItemSet value element.
    * 
    * @param index the element index
    * @return array EnumItemSet value element
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array EnumItemSet value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   EnumItemSet getEnumItemSet(int index);

   /**
    * Returns row count. If this SimpleParameterValue is not an array, 0 is returned.
    * 
    * @return row count
    */
   int getRowCount();

   /**
    * Returns column count. If this SimpleParameterValue is not an array, 0 is returned.
    * 
    * @return column count
    */
   int getColumnCount();

   /**
    * Returns 2-dimensional array as Array2D.
    * 
    * @return 2-dimensional array Array2D
    * @throws ClassCastException if the value is not an array value
    */
   Array2D getArray2D();

   /**
    * Returns boolean[] row value.
    * 
    * @param rowIndex row index
    * @param length row length
    * @return boolean[] row value
    * @throws IndexOutOfBoundsException if rowIndex number is out of range
    * @throws ClassCastException if array is not boolean
    */
   boolean[] getBooleans(int rowIndex, int length);

   /**
    * Returns byte[] row value.
    * 
    * @param rowIndex row index
    * @param length row length
    * @return byte[] row value
    * @throws IndexOutOfBoundsException if rowIndex number is out of range
    * @throws ClassCastException if array is not byte
    */
   byte[] getBytes(int rowIndex, int length);

   /**
    * Returns double[] row value.
    * 
    * @param rowIndex row index
    * @param length row length
    * @return double[] row value
    * @throws IndexOutOfBoundsException if rowIndex number is out of range
    * @throws ClassCastException if array is not double
    */
   double[] getDoubles(int rowIndex, int length);

   /**
    * Returns float[] row value.
    * 
    * @param rowIndex row index
    * @param length row length
    * @return float[] row value
    * @throws IndexOutOfBoundsException if rowIndex number is out of range
    * @throws ClassCastException if array is not float
    */
   float[] getFloats(int rowIndex, int length);

   /**
    * Returns int[] row value.
    * 
    * @param rowIndex row index
    * @param length row length
    * @return int[] row value
    * @throws IndexOutOfBoundsException if rowIndex number is out of range
    * @throws ClassCastException if array is not int
    */
   int[] getInts(int rowIndex, int length);

   /**
    * Returns long[] row value.
    * 
    * @param rowIndex row index
    * @param length row length
    * @return long[] row value
    * @throws IndexOutOfBoundsException if rowIndex number is out of range
    * @throws ClassCastException if array is not long
    */
   long[] getLongs(int rowIndex, int length);

   /**
    * Returns short[] row value.
    * 
    * @param rowIndex row index
    * @param length row length
    * @return short[] row value
    * @throws IndexOutOfBoundsException if rowIndex number is out of range
    * @throws ClassCastException if array is not short
    */
   short[] getShorts(int rowIndex, int length);

   /**
    * Returns String[] row value.
    * 
    * @param rowIndex row index
    * @param length row length
    * @return String[] row value
    * @throws IndexOutOfBoundsException if rowIndex number is out of range
    * @throws ClassCastException if array is not String
    */
   String[] getStrings(int rowIndex, int length);

   /**
    * Returns EnumItem[] row value.
    * 
    * @param rowIndex row index
    * @param length row length
    * @return EnumItem[] row value
    * @throws IndexOutOfBoundsException if rowIndex number is out of range
    * @throws ClassCastException if array is not EnumItem
    */
   EnumItem[] getEnumItems(int rowIndex, int length);

   /**
    * Returns EnumItemSet[] row value.
    * 
    * @param rowIndex row index
    * @param length row length
    * @return EnumItemSet[] row value
    * @throws IndexOutOfBoundsException if rowIndex number is out of range
    * @throws ClassCastException if array is not EnumItemSet
    */
   EnumItemSet[] getEnumItemSets(int rowIndex, int length);

   /**
    * Returns the value as an object.
    * 
    * @return the value
    */
   Object getObject();

   /**
    * Returns the array value element at index.
    * 
    * @param index the index
    * @return array value element
    * @throws IndexOutOfBoundsException if index is out of range
    */
   Object getObject(int index);

   /**
    * Sets scalar boolean value.
    * 
    * @param value scalar boolean value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setBoolean(boolean value);

   /**
    * Sets scalar byte value.
    * 
    * @param value scalar byte value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setByte(byte value);

   /**
    * Sets scalar double value.
    * 
    * @param value scalar double value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setDouble(double value);

   /**
    * Sets scalar float value.
    * 
    * @param value scalar float value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setFloat(float value);

   /**
    * Sets scalar int value.
    * 
    * @param value scalar int value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setInt(int value);

   /**
    * Sets scalar long value.
    * 
    * @param value scalar long value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setLong(long value);

   /**
    * Sets scalar short value.
    * 
    * @param value scalar short value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setShort(short value);

   /**
    * Sets scalar String value.
    * 
    * @param value scalar String value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setString(String value);

   /**
    * Sets scalar EnumItem value.
    * 
    * @param value scalar EnumItem value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setEnumItem(EnumItem value);

   /**
    * Sets scalar EnumItemSet value.
    * 
    * @param value scalar EnumItemSet value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setEnumItemSet(EnumItemSet value);

   /**
    * Sets scalar DiscreteFunction value.
    * 
    * @param value scalar DiscreteFunction value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setDiscreteFunction(DiscreteFunction value);

   /**
    * Sets scalar DiscreteFunctionList value.
    * 
    * @param value scalar DiscreteFunctionList value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setDiscreteFunctionList(DiscreteFunctionList value);

   /**
    * Sets 1-dimensional array boolean value element.
    * 
    * @param index index position
    * @param value array boolean value element
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array boolean value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   void setBoolean(int index, boolean value);

   /**
    * Sets 1-dimensional array byte value element.
    * 
    * @param index index position
    * @param value array byte value element
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array byte value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   void setByte(int index, byte value);

   /**
    * Sets 1-dimensional array double value element.
    * 
    * @param index index position
    * @param value array double value element
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array double value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   void setDouble(int index, double value);

   /**
    * Sets 1-dimensional array float value element.
    * 
    * @param index index position
    * @param value array float value element
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array float value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   void setFloat(int index, float value);

   /**
    * Sets 1-dimensional array int value element.
    * 
    * @param index index position
    * @param value array int value element
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array int value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   void setInt(int index, int value);

   /**
    * Sets 1-dimensional array long value element.
    * 
    * @param index index position
    * @param value array long value element
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array long value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   void setLong(int index, long value);

   /**
    * Sets 1-dimensional array short value element.
    * 
    * @param index index position
    * @param value array short value element
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array short value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   void setShort(int index, short value);

   /**
    * Sets 1-dimensional array String value element.
    * 
    * @param index index position
    * @param value array String value element
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array String value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   void setString(int index, String value);

   /**
    * Sets 1-dimensional array EnumItem value element.
    * 
    * @param index index position
    * @param value array EnumItem value element
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array EnumItem value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   void setEnumItem(int index, EnumItem value);

   /**
    * Sets 1-dimensional array EnumItemSet value element.
    * 
    * @param index index position
    * @param value array EnumItemSet value element
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    * @throws ValueException if this SimpleParameterValue is a scalar
    * @throws ClassCastException if the value is not a array EnumItemSet value
    * @throws IndexOutOfBoundsException if index is out of range
    */
   void setEnumItemSet(int index, EnumItemSet value);

   /**
    * Sets 1-dimensional array boolean value.
    * 
    * @param values array boolean value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setBooleans(boolean[] values);

   /**
    * Sets 1-dimensional array byte value.
    * 
    * @param values array byte value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setBytes(byte[] values);

   /**
    * Sets 1-dimensional array double value.
    * 
    * @param values array double value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setDoubles(double[] values);

   /**
    * Sets 1-dimensional array float value.
    * 
    * @param values array float value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setFloats(float[] values);

   /**
    * Sets 1-dimensional array int value.
    * 
    * @param values array int value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setInts(int[] values);

   /**
    * Sets 1-dimensional array long value.
    * 
    * @param values array long value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setLongs(long[] values);

   /**
    * Sets 1-dimensional array short value.
    * 
    * @param values array short value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setShorts(short[] values);

   /**
    * Sets 1-dimensional array String value.
    * 
    * @param values array String value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setStrings(String[] values);

   /**
    * Sets 1-dimensional array EnumItem value.
    * 
    * @param values array EnumItem value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setEnumItems(EnumItem[] values);

   /**
    * Sets 1-dimensional array EnumItemSet value.
    * 
    * @param values array EnumItemSet value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setEnumItemSets(EnumItemSet[] values);

   /**
    * Sets 2-dimensional boolean array value.
    * 
    * @param values array boolean value
    * @param dimensions array of integers [rowCount, colCount].
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setBooleans2D(boolean[] values, int[] dimensions);

   /**
    * Sets 2-dimensional byte array value.
    * 
    * @param values array byte value
    * @param dimensions array of integers [rowCount, colCount].
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setBytes2D(byte[] values, int[] dimensions);

   /**
    * Sets 2-dimensional double array value.
    * 
    * @param values array double value
    * @param dimensions array of integers [rowCount, colCount].
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setDoubles2D(double[] values, int[] dimensions);

   /**
    * Sets 2-dimensional float array value.
    * 
    * @param values array float value
    * @param dimensions array of integers [rowCount, colCount].
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setFloats2D(float[] values, int[] dimensions);

   /**
    * Sets 2-dimensional int array value.
    * 
    * @param values array int value
    * @param dimensions array of integers [rowCount, colCount].
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setInts2D(int[] values, int[] dimensions);

   /**
    * Sets 2-dimensional long array value.
    * 
    * @param values array long value
    * @param dimensions array of integers [rowCount, colCount].
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setLongs2D(long[] values, int[] dimensions);

   /**
    * Sets 2-dimensional short array value.
    * 
    * @param values array short value
    * @param dimensions array of integers [rowCount, colCount].
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setShorts2D(short[] values, int[] dimensions);

   /**
    * Sets 2-dimensional String array value.
    * 
    * @param values array String value
    * @param dimensions array of integers [rowCount, colCount].
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setStrings2D(String[] values, int[] dimensions);

   /**
    * Sets 2-dimensional EnumItem array value.
    * 
    * @param values array EnumItem value
    * @param dimensions array of integers [rowCount, colCount].
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setEnumItems2D(EnumItem[] values, int[] dimensions);

   /**
    * Sets 2-dimensional EnumItemSet array value.
    * 
    * @param values array EnumItemSet value
    * @param dimensions array of integers [rowCount, colCount].
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setEnumItemSets2D(EnumItemSet[] values, int[] dimensions);

   /**
    * Sets the value from an object.
    * 
    * @param value the value
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setObject(Object value);

   /**
    * Sets a 2-dimensional array value from an object.
    * 
    * @param value the array value
    * @param dimensions array of integers [rowCount, colCount].
    * @throws UnsupportedOperationException if this SimpleParameterValue is immutable
    */
   void setObjects2D(Object value, int[] dimensions);

   /**
    * Creates a mutable instance of this SimpleParameterValue object.
    * 
    * @return mutable instance
    */
   @Override
   SimpleParameterValue makeMutable();
}
