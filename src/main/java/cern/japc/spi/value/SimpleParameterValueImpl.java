/*
 * Wraps one SimpleParameterValue that may be absent at first and is created by the first
 * whole-value setter, after which calls are forwarded to it. When nothing is held, a whole-value
 * setter such as setBoolean, setDoubles or setInts2D builds the concrete value class that matches
 * its argument type. Once a value is held, later setters delegate to it, and that value decides
 * how to handle the write. Indexed setters, setObject, setValueStatus and the value getters first
 * call assertInternalValueSet and throw ValueConversionException on an empty wrapper, while unit,
 * range and status getters return defaults instead. Mutating calls run the inherited checkMutable
 * first, and cloning, equality and hashing all follow the wrapped value.
 */
package cern.japc.spi.value;

import cern.japc.Array2D;
import cern.japc.DiscreteFunction;
import cern.japc.DiscreteFunctionList;
import cern.japc.EnumItem;
import cern.japc.EnumItemSet;
import cern.japc.SimpleParameterValue;
import cern.japc.SimpleValueStatus;
import cern.japc.ValueConversionException;
import cern.japc.ValueType;
import cern.japc.spi.value.simple.AbstractMapSimpleValue;
import cern.japc.spi.value.simple.AbstractSimpleValue;
import cern.japc.spi.value.simple.BooleanArrayValue;
import cern.japc.spi.value.simple.BooleanValue;
import cern.japc.spi.value.simple.ByteArrayValue;
import cern.japc.spi.value.simple.ByteValue;
import cern.japc.spi.value.simple.DiscreteFunctionListValue;
import cern.japc.spi.value.simple.DiscreteFunctionValue;
import cern.japc.spi.value.simple.DoubleArrayValue;
import cern.japc.spi.value.simple.DoubleValue;
import cern.japc.spi.value.simple.EnumArrayValue;
import cern.japc.spi.value.simple.EnumSetArrayValue;
import cern.japc.spi.value.simple.EnumSetValue;
import cern.japc.spi.value.simple.EnumValue;
import cern.japc.spi.value.simple.FloatArrayValue;
import cern.japc.spi.value.simple.FloatValue;
import cern.japc.spi.value.simple.IntArrayValue;
import cern.japc.spi.value.simple.IntValue;
import cern.japc.spi.value.simple.LongArrayValue;
import cern.japc.spi.value.simple.LongValue;
import cern.japc.spi.value.simple.ShortArrayValue;
import cern.japc.spi.value.simple.ShortValue;
import cern.japc.spi.value.simple.StringArrayValue;
import cern.japc.spi.value.simple.StringValue;

import java.io.Serializable;

import lombok.SneakyThrows;

/**
 * Holds at most one wrapped value in simpleParameterValue, and that field is the only per-instance
 * state declared here. The class therefore acts as an adapter whose concrete value type is fixed
 * by whichever setter or constructor first supplies a value.
 */
public class SimpleParameterValueImpl extends AbstractMapSimpleValue implements Cloneable, Serializable {
   private static final long serialVersionUID = 7334754042120418767L;
   /**
    * Computed once when the class is initialised from the identity hash of a throwaway Object, so
    * every empty instance shares this hash within one JVM run. The number can differ between runs,
    * so it must not be stored or compared across processes.
    */
   private static final int NULL_VALUE_HASHCODE = (new Object()).hashCode();
   /**
    * Message of the ValueConversionException thrown by assertInternalValueSet whenever an
    * operation needs a held value and none exists.
    */
   private static final String NO_VALUE_SET_MSG = "No value has been previously set in this ParameterValue";
   /**
    * The same status object is returned by getValueStatus for every empty wrapper, so an empty
    * instance has no status of its own.
    */
   private static final SimpleValueStatus NO_STATUS = new SimpleValueStatus();

   /**
    * Null until a whole-value setter runs or a non-null value is passed to the constructor. After
    * that, the setters in this class never replace it: a later setter of another type, for example
    * setInt after setBoolean, is forwarded to the held value's own setter, which decides whether
    * to convert or reject.
    */
   private SimpleParameterValue simpleParameterValue;

   /**
    * Default constructor. <br>
    *
    * If you use one of the {@link #setBoolean(boolean)} or similar method to give a new value, a new type of {@link SimpleParameterValue} will be instantiated right on spot.
    */
   public SimpleParameterValueImpl() {}

   /**
    * Creates an instance wrapping the given {@link SimpleParameterValue}.
    *
    * @param simpleParameterValue
    */
   public SimpleParameterValueImpl(SimpleParameterValue simpleParameterValue) {
      // The reference is stored as given, so writes through this wrapper reach the caller's object
      // and the other way round. Passing null produces an empty wrapper, the same as the default
      // constructor.
      this.simpleParameterValue = simpleParameterValue;
   }

   @Override
   public String getUnit() {
      // An empty wrapper reports an empty unit rather than throwing, unlike the value getters.
      if (simpleParameterValue == null) {
         return "";
      }
      // Null from the wrapped value is mapped to the empty string as well, so this method never
      // returns null.
      return (simpleParameterValue.getUnit() != null) ? simpleParameterValue.getUnit() : "";
   }

   @Override
   public double getMinValue() {
      // NaN stands for "no range known" on an empty wrapper; callers must test with Double.isNaN,
      // because NaN compares false with every number, itself included.
      if (simpleParameterValue == null) {
         return Double.NaN;
      }
      return simpleParameterValue.getMinValue();
   }

   @Override
   public double getMaxValue() {
      // Same NaN convention as getMinValue, so an empty wrapper never throws from either range
      // getter.
      if (simpleParameterValue == null) {
         return Double.NaN;
      }
      return simpleParameterValue.getMaxValue();
   }

   /**
    * If used on an empty (non-set) instance this method returns a default {@link SimpleValueStatus}.
    */
   @Override
   public SimpleValueStatus getValueStatus() {
      // Gives back the shared NO_STATUS rather than null or an exception, so status checks on an
      // empty wrapper need no null test.
      if (simpleParameterValue == null) {
         return NO_STATUS;
      }
      return simpleParameterValue.getValueStatus();
   }

   @Override
   @SneakyThrows
   public Object clone() {

      // SneakyThrows lets a CloneNotSupportedException from the superclass propagate without being
      // declared, so clone has no checked exception in its signature.
      SimpleParameterValueImpl copy = (SimpleParameterValueImpl) super.clone();
      // Replaces the shared reference with a clone, so setters on the copy do not reach this
      // instance's wrapped value. An empty instance gives an empty copy.
      if (simpleParameterValue != null) {
         copy.simpleParameterValue = (SimpleParameterValue) simpleParameterValue.clone();
      }

      return copy;
   }

   // ============================================================================
   // Inherited interface methods
   // ============================================================================
   @Override
   public void setValueStatus(SimpleValueStatus svs) {
      // Whatever checkMutable enforces is applied before the emptiness check, in this and every
      // other mutating method.
      checkMutable();
      // A status cannot exist without a value, so setting one on an empty wrapper throws
      // ValueConversionException instead of creating anything.
      assertInternalValueSet();
      simpleParameterValue.setValueStatus(svs);
   }

   @Override
   public void setBoolean(boolean value) {
      checkMutable();
      // The first whole-value setter fixes the held type. For example, setBoolean(true) on an
      // empty wrapper creates a BooleanValue, and a later setInt(3) goes to that BooleanValue
      // rather than creating an IntValue.
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new BooleanValue(value);
      } else {
         simpleParameterValue.setBoolean(value);
      }
   }

   @Override
   public void setByte(byte value) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new ByteValue(value);
      } else {
         simpleParameterValue.setByte(value);
      }
   }

   @Override
   public void setDouble(double value) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new DoubleValue(value);
      } else {
         simpleParameterValue.setDouble(value);
      }
   }

   @Override
   public void setFloat(float value) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new FloatValue(value);
      } else {
         simpleParameterValue.setFloat(value);
      }
   }

   @Override
   public void setInt(int value) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new IntValue(value);
      } else {
         simpleParameterValue.setInt(value);
      }
   }

   @Override
   public void setLong(long value) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new LongValue(value);
      } else {
         simpleParameterValue.setLong(value);
      }
   }

   @Override
   public void setShort(short value) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new ShortValue(value);
      } else {
         simpleParameterValue.setShort(value);
      }
   }

   @Override
   public void setString(String value) {
      checkMutable();
      if (simpleParameterValue == null) {
         // A null string is passed on unchanged, to the StringValue constructor or to the held
         // value, which handles it.
         this.simpleParameterValue = new StringValue(value);
      } else {
         simpleParameterValue.setString(value);
      }
   }

   @Override
   public void setEnumItem(EnumItem value) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new EnumValue(value);
      } else {
         simpleParameterValue.setEnumItem(value);
      }
   }

   @Override
   public void setEnumItemSet(EnumItemSet value) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new EnumSetValue(value);
      } else {
         simpleParameterValue.setEnumItemSet(value);
      }
   }

   @Override
   public void setDiscreteFunction(DiscreteFunction value) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new DiscreteFunctionValue(value);
      } else {
         simpleParameterValue.setDiscreteFunction(value);
      }
   }

   @Override
   public void setDiscreteFunctionList(DiscreteFunctionList value) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new DiscreteFunctionListValue(value);
      } else {
         simpleParameterValue.setDiscreteFunctionList(value);
      }
   }

   @Override
   public void setBooleans(boolean[] values) {
      checkMutable();
      if (simpleParameterValue == null) {
         // The array reference goes straight to the BooleanArrayValue constructor or to the held
         // value; whether it is copied is decided there, not here.
         this.simpleParameterValue = new BooleanArrayValue(values);
      } else {
         simpleParameterValue.setBooleans(values);
      }
   }

   @Override
   public void setBytes(byte[] values) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new ByteArrayValue(values);
      } else {
         simpleParameterValue.setBytes(values);
      }
   }

   @Override
   public void setDoubles(double[] values) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new DoubleArrayValue(values);
      } else {
         simpleParameterValue.setDoubles(values);
      }
   }

   @Override
   public void setFloats(float[] values) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new FloatArrayValue(values);
      } else {
         simpleParameterValue.setFloats(values);
      }
   }

   @Override
   public void setInts(int[] values) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new IntArrayValue(values);
      } else {
         simpleParameterValue.setInts(values);
      }
   }

   @Override
   public void setLongs(long[] values) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new LongArrayValue(values);
      } else {
         simpleParameterValue.setLongs(values);
      }
   }

   @Override
   public void setShorts(short[] values) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new ShortArrayValue(values);
      } else {
         simpleParameterValue.setShorts(values);
      }
   }

   @Override
   public void setStrings(String[] values) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new StringArrayValue(values);
      } else {
         simpleParameterValue.setStrings(values);
      }
   }

   @Override
   public void setBooleans2D(boolean[] values, int[] dimensions) {
      checkMutable();
      if (simpleParameterValue == null) {
         // The dimensions array is forwarded unchanged with the values; this class does no shape
         // check, so any mismatch between dimensions and values.length is handled by the array
         // value class.
         this.simpleParameterValue = new BooleanArrayValue(values, dimensions);
      } else {
         simpleParameterValue.setBooleans2D(values, dimensions);
      }
   }

   @Override
   public void setBytes2D(byte[] values, int[] dimensions) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new ByteArrayValue(values, dimensions);
      } else {
         simpleParameterValue.setBytes2D(values, dimensions);
      }
   }

   @Override
   public void setDoubles2D(double[] values, int[] dimensions) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new DoubleArrayValue(values, dimensions);
      } else {
         simpleParameterValue.setDoubles2D(values, dimensions);
      }
   }

   @Override
   public void setFloats2D(float[] values, int[] dimensions) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new FloatArrayValue(values, dimensions);
      } else {
         simpleParameterValue.setFloats2D(values, dimensions);
      }
   }

   @Override
   public void setInts2D(int[] values, int[] dimensions) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new IntArrayValue(values, dimensions);
      } else {
         simpleParameterValue.setInts2D(values, dimensions);
      }
   }

   @Override
   public void setLongs2D(long[] values, int[] dimensions) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new LongArrayValue(values, dimensions);
      } else {
         simpleParameterValue.setLongs2D(values, dimensions);
      }
   }

   @Override
   public void setShorts2D(short[] values, int[] dimensions) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new ShortArrayValue(values, dimensions);
      } else {
         simpleParameterValue.setShorts2D(values, dimensions);
      }
   }

   @Override
   public void setStrings2D(String[] values, int[] dimensions) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new StringArrayValue(values, dimensions);
      } else {
         simpleParameterValue.setStrings2D(values, dimensions);
      }
   }

   @Override
   public void setEnumItems2D(EnumItem[] values, int[] dimensions) {
      checkMutable();
      if (simpleParameterValue == null) {
         // Two-dimensional enum items use the same EnumArrayValue class as setEnumItems, only
         // through the constructor that also takes dimensions.
         this.simpleParameterValue = new EnumArrayValue(values, dimensions);
      } else {
         simpleParameterValue.setEnumItems2D(values, dimensions);
      }
   }

   @Override
   public void setEnumItemSets2D(EnumItemSet[] values, int[] dimensions) {
      checkMutable();
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new EnumSetArrayValue(values, dimensions);
      } else {
         simpleParameterValue.setEnumItemSets2D(values, dimensions);
      }
   }

   @Override
   public void setObject(Object o) {
      checkMutable();
      // With no branch that creates a value, setObject needs an earlier typed setter or a
      // constructor argument. A plain Object gives no type from which to choose a concrete value
      // class.
      assertInternalValueSet();
      simpleParameterValue.setObject(o);
   }

   @Override
   public void setObjects2D(Object o, int[] dimensions) {
      checkMutable();
      // Same precondition as setObject: the shape-aware object setter works only on an already
      // held value.
      assertInternalValueSet();
      simpleParameterValue.setObjects2D(o, dimensions);
   }

   @Override
   public void setBoolean(int index, boolean value) {
      checkMutable();
      // Indexed writes need an existing value, because an empty wrapper has no length for the
      // index to refer to. Range checks on the index are left to the held value.
      assertInternalValueSet();
      simpleParameterValue.setBoolean(index, value);
   }

   @Override
   public void setByte(int index, byte value) {
      checkMutable();
      assertInternalValueSet();
      simpleParameterValue.setByte(index, value);
   }

   @Override
   public void setDouble(int index, double value) {
      checkMutable();
      assertInternalValueSet();
      simpleParameterValue.setDouble(index, value);
   }

   @Override
   public void setFloat(int index, float value) {
      checkMutable();
      assertInternalValueSet();
      simpleParameterValue.setFloat(index, value);
   }

   @Override
   public void setInt(int index, int value) {
      checkMutable();
      assertInternalValueSet();
      simpleParameterValue.setInt(index, value);
   }

   @Override
   public void setLong(int index, long value) {
      checkMutable();
      assertInternalValueSet();
      simpleParameterValue.setLong(index, value);
   }

   @Override
   public void setShort(int index, short value) {
      checkMutable();
      assertInternalValueSet();
      simpleParameterValue.setShort(index, value);
   }

   @Override
   public void setString(int index, String value) {
      checkMutable();
      assertInternalValueSet();
      simpleParameterValue.setString(index, value);
   }

   @Override
   public void setEnumItem(int index, EnumItem value) {
      checkMutable();
      assertInternalValueSet();
      simpleParameterValue.setEnumItem(index, value);
   }

   @Override
   public void setEnumItemSet(int index, EnumItemSet value) {
      checkMutable();
      assertInternalValueSet();
      simpleParameterValue.setEnumItemSet(index, value);
   }

   @Override
   public int getLength() {
      // Like the other value getters below, this throws ValueConversionException on an empty
      // wrapper instead of returning zero.
      assertInternalValueSet();
      return simpleParameterValue.getLength();
   }

   @Override
   public Object getObject() {
      assertInternalValueSet();
      return simpleParameterValue.getObject();
   }

   @Override
   public Object getObject(int index) {
      assertInternalValueSet();
      return simpleParameterValue.getObject(index);
   }

   @Override
   public ValueType getValueType() {
      // No type can be reported before a value exists, so the type query fails on an empty wrapper
      // rather than returning null.
      assertInternalValueSet();
      return simpleParameterValue.getValueType();
   }

   @Override
   public boolean getBoolean() {
      assertInternalValueSet();
      // Any conversion between the held type and boolean is done by the held value; this wrapper
      // only checks that one exists.
      return simpleParameterValue.getBoolean();
   }

   @Override
   public byte getByte() {
      assertInternalValueSet();
      return simpleParameterValue.getByte();
   }

   @Override
   public double getDouble() {
      assertInternalValueSet();
      return simpleParameterValue.getDouble();
   }

   @Override
   public float getFloat() {
      assertInternalValueSet();
      return simpleParameterValue.getFloat();
   }

   @Override
   public int getInt() {
      assertInternalValueSet();
      return simpleParameterValue.getInt();
   }

   @Override
   public long getLong() {
      assertInternalValueSet();
      return simpleParameterValue.getLong();
   }

   @Override
   public short getShort() {
      assertInternalValueSet();
      return simpleParameterValue.getShort();
   }

   @Override
   public String getString() {
      assertInternalValueSet();
      return simpleParameterValue.getString();
   }

   @Override
   public EnumItem getEnumItem() {
      assertInternalValueSet();
      return simpleParameterValue.getEnumItem();
   }

   @Override
   public EnumItemSet getEnumItemSet() {
      assertInternalValueSet();
      return simpleParameterValue.getEnumItemSet();
   }

   @Override
   public DiscreteFunction getDiscreteFunction() {
      assertInternalValueSet();
      return simpleParameterValue.getDiscreteFunction();
   }

   @Override
   public DiscreteFunctionList getDiscreteFunctionList() {
      assertInternalValueSet();
      return simpleParameterValue.getDiscreteFunctionList();
   }

   @Override
   public String toString() {
      // There is no empty fallback here, so string concatenation or logging of an empty wrapper
      // throws ValueConversionException.
      assertInternalValueSet();
      return simpleParameterValue.toString();
   }

   @Override
   public boolean[] getBooleans() {
      assertInternalValueSet();
      return simpleParameterValue.getBooleans();
   }

   @Override
   public byte[] getBytes() {
      assertInternalValueSet();
      return simpleParameterValue.getBytes();
   }

   @Override
   public double[] getDoubles() {
      assertInternalValueSet();
      return simpleParameterValue.getDoubles();
   }

   @Override
   public float[] getFloats() {
      assertInternalValueSet();
      return simpleParameterValue.getFloats();
   }

   @Override
   public int[] getInts() {
      assertInternalValueSet();
      return simpleParameterValue.getInts();
   }

   @Override
   public long[] getLongs() {
      assertInternalValueSet();
      return simpleParameterValue.getLongs();
   }

   @Override
   public short[] getShorts() {
      assertInternalValueSet();
      return simpleParameterValue.getShorts();
   }

   @Override
   public String[] getStrings() {
      assertInternalValueSet();
      return simpleParameterValue.getStrings();
   }

   @Override
   public int getRowCount() {
      // Row and column counts come from the held value, so their meaning for one-dimensional or
      // scalar values is defined there.
      assertInternalValueSet();
      return simpleParameterValue.getRowCount();
   }

   @Override
   public int getColumnCount() {
      assertInternalValueSet();
      return simpleParameterValue.getColumnCount();
   }

   @Override
   public Array2D getArray2D() {
      assertInternalValueSet();
      // Returns whatever Array2D the held value builds; this wrapper adds no copy or check.
      return simpleParameterValue.getArray2D();
   }

   @Override
   public boolean getBoolean(int index) {
      assertInternalValueSet();
      return simpleParameterValue.getBoolean(index);
   }

   @Override
   public byte getByte(int index) {
      assertInternalValueSet();
      return simpleParameterValue.getByte(index);
   }

   @Override
   public double getDouble(int index) {
      assertInternalValueSet();
      return simpleParameterValue.getDouble(index);
   }

   @Override
   public float getFloat(int index) {
      assertInternalValueSet();
      return simpleParameterValue.getFloat(index);
   }

   @Override
   public int getInt(int index) {
      assertInternalValueSet();
      return simpleParameterValue.getInt(index);
   }

   @Override
   public long getLong(int index) {
      assertInternalValueSet();
      return simpleParameterValue.getLong(index);
   }

   @Override
   public short getShort(int index) {
      assertInternalValueSet();
      return simpleParameterValue.getShort(index);
   }

   @Override
   public String getString(int index) {
      assertInternalValueSet();
      return simpleParameterValue.getString(index);
   }

   @Override
   public boolean[] getBooleans(int index, int length) {
      assertInternalValueSet();
      // The index and length are passed through without bounds checks, so out-of-range requests
      // fail, if at all, inside the held value.
      return simpleParameterValue.getBooleans(index, length);
   }

   @Override
   public byte[] getBytes(int index, int length) {
      assertInternalValueSet();
      return simpleParameterValue.getBytes(index, length);
   }

   @Override
   public double[] getDoubles(int index, int length) {
      assertInternalValueSet();
      return simpleParameterValue.getDoubles(index, length);
   }

   @Override
   public float[] getFloats(int index, int length) {
      assertInternalValueSet();
      return simpleParameterValue.getFloats(index, length);
   }

   @Override
   public int[] getInts(int index, int length) {
      assertInternalValueSet();
      return simpleParameterValue.getInts(index, length);
   }

   @Override
   public long[] getLongs(int index, int length) {
      assertInternalValueSet();
      return simpleParameterValue.getLongs(index, length);
   }

   @Override
   public short[] getShorts(int index, int length) {
      assertInternalValueSet();
      return simpleParameterValue.getShorts(index, length);
   }

   @Override
   public String[] getStrings(int index, int length) {
      assertInternalValueSet();
      return simpleParameterValue.getStrings(index, length);
   }

   @Override
   public boolean equals(Object o) {

      // Two empty wrappers are equal to each other. An empty wrapper is never equal to a bare
      // AbstractSimpleValue. A filled wrapper compares its held value with the other side.
      if (this == o) {
         return true;
      }

      if (o == null) {
         return false;
      }

      if (o instanceof SimpleParameterValueImpl) {
         final SimpleParameterValueImpl spvi = (SimpleParameterValueImpl) o;
         if (simpleParameterValue != null) {
            // The other wrapper's held value may be null. In that case the result comes from the
            // held value's equals with a null argument.
            if (!simpleParameterValue.equals(spvi.simpleParameterValue)) {
               return false;
            }
         } else {
            if (spvi.simpleParameterValue != null) {
               return false;
            }
         }
      } else {

         // Objects that are neither wrappers nor AbstractSimpleValue instances are never equal,
         // even if they hold the same data.
         if (!(o instanceof AbstractSimpleValue)) {
            return false;
         }

         final AbstractSimpleValue asv = (AbstractSimpleValue) o;
         if (simpleParameterValue == null) {
            return false;
         } else {
            // A wrapper can equal an unwrapped value here, but whether that value's own equals
            // returns true for the wrapper depends on that class.
            if (!simpleParameterValue.equals(asv)) {
               return false;
            }
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      // A filled wrapper hashes like its held value, which fits the equals branch that compares it
      // with a bare AbstractSimpleValue. Empty wrappers share NULL_VALUE_HASHCODE.
      if (simpleParameterValue == null) {
         return NULL_VALUE_HASHCODE;
      } else {
         return simpleParameterValue.hashCode();
      }
   }

   @Override
   public EnumItem[] getEnumItems() {
      // Enum array getters follow the same rule as the other getters and throw on an empty
      // wrapper.
      assertInternalValueSet();
      return simpleParameterValue.getEnumItems();
   }

   @Override
   public EnumItem getEnumItem(int index) {
      assertInternalValueSet();
      return simpleParameterValue.getEnumItem(index);
   }

   @Override
   public EnumItemSet[] getEnumItemSets() {
      assertInternalValueSet();
      return simpleParameterValue.getEnumItemSets();
   }

   @Override
   public EnumItem[] getEnumItems(int startIndex, int length) {
      assertInternalValueSet();
      return simpleParameterValue.getEnumItems(startIndex, length);
   }

   @Override
   public EnumItemSet[] getEnumItemSets(int startIndex, int length) {
      assertInternalValueSet();
      return simpleParameterValue.getEnumItemSets(startIndex, length);
   }

   @Override
   public EnumItemSet getEnumItemSet(int index) {
      assertInternalValueSet();
      return simpleParameterValue.getEnumItemSet(index);
   }

   @Override
   public void setEnumItems(EnumItem[] value) {
      checkMutable();
      // Same lazy creation as the other array setters: an empty wrapper gets a new EnumArrayValue,
      // otherwise the held value receives the array.
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new EnumArrayValue(value);
      } else {
         simpleParameterValue.setEnumItems(value);
      }
   }

   @Override
   public void setEnumItemSets(EnumItemSet[] value) {
      checkMutable();
      // On an empty wrapper this builds an EnumSetArrayValue without dimensions; the 2D variant
      // above uses the constructor that also takes dimensions.
      if (simpleParameterValue == null) {
         this.simpleParameterValue = new EnumSetArrayValue(value);
      } else {
         simpleParameterValue.setEnumItemSets(value);
      }
   }

   // ============================================================================
   // Other methods
   // ============================================================================

   private void assertInternalValueSet() {
      // Checks only that a value is present, not its type; a type mismatch is left to the held
      // value's getter or setter.
      if (simpleParameterValue == null) {
         throw new ValueConversionException(NO_VALUE_SET_MSG);
      }
   }

}
