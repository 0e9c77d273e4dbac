/*
 * Keeps one DiscreteFunction in its own field and hands the base class null instead of an array
 * holder. Getters derive other types from that field through ValueConverter on each call, while
 * getObject and getDiscreteFunction return the field itself. Each setter calls checkMutable()
 * first, then converts its argument into a function and replaces the field. A throw from either
 * step therefore leaves the previous function in place.
 */
package cern.japc.spi.value.simple;

import cern.japc.DiscreteFunction;
import cern.japc.DiscreteFunctionList;
import cern.japc.EnumItem;
import cern.japc.EnumItemSet;
import cern.japc.ValueType;
import cern.japc.factory.DomainValueFactory;

/**
 * Scalar discrete function value. As an array of doubles it reads and takes the encoding of
 * {@link ValueConverter}: the number of functions, then for each function its size and its points.
 */
public class DiscreteFunctionValue extends AbstractScalarValue {

    private static final long serialVersionUID = 1L;

    /**
     * The only storage for the value; every accessor in this class reads or replaces it.
     */
    private DiscreteFunction value;

    /**
     * Creates a value holding an empty discrete function.
     */
    public DiscreteFunctionValue() {
        // Built from two zero-length double arrays through DomainValueFactory, so the field is not
        // null right after the no-argument constructor.
        this(DomainValueFactory.newDiscreteFunction(new double[0], new double[0]));
    }

    public DiscreteFunctionValue(DiscreteFunction value) {
        // Null stands in for the array holder because this class stores the function itself. The
        // argument is not null-checked.
        super(ValueType.DISCRETE_FUNCTION, null);
        this.value = value;
    }

    @Override
    public Object getObject() {
        // Returns the stored reference, not a copy.
        return value;
    }

    @Override
    public DiscreteFunction getDiscreteFunction() {
        return value;
    }

    @Override
    public void setDiscreteFunction(DiscreteFunction value) {
        // Runs before the assignment, because once the field is replaced nothing restores the old
        // function.
        checkMutable();
        this.value = value;
    }

    @Override
    public DiscreteFunctionList getDiscreteFunctionList() {
        // Converts the single function into a list on every call; the list is never stored.
        return ValueConverter.convertToDiscreteFunctionList(value);
    }

    @Override
    public void setDiscreteFunctionList(DiscreteFunctionList value) {
        checkMutable();
        // ValueConverter reduces the list to one function. How it treats a list of several
        // functions is decided there, not in this class.
        this.value = ValueConverter.convertToDiscreteFunction(value);
    }

    @Override
    public double[] getDoubles() {
        // Recomputed from the function on each call rather than kept next to it.
        return ValueConverter.convertToDoubleArray(value);
    }

    @Override
    public void setDoubles(double[] values) {
        checkMutable();
        // No layout check happens in this class. If the converter throws, the assignment never
        // runs and the old function stays.
        this.value = ValueConverter.convertToDiscreteFunction(values);
    }

    @Override
    public boolean getBoolean() {
        // Scalar reads reduce the function to one value inside ValueConverter; this class adds no
        // rule.
        return ValueConverter.convertToBoolean(value);
    }

    @Override
    public void setBoolean(boolean value) {
        checkMutable();
        // Every scalar setter replaces the whole function with one converted from a single value,
        // so all previous points are dropped.
        this.value = ValueConverter.convertToDiscreteFunction(value);
    }

    @Override
    public byte getByte() {
        return ValueConverter.convertToByte(value);
    }

    @Override
    public void setByte(byte value) {
        checkMutable();
        this.value = ValueConverter.convertToDiscreteFunction(value);
    }

    @Override
    public short getShort() {
        return ValueConverter.convertToShort(value);
    }

    @Override
    public void setShort(short value) {
        checkMutable();
        this.value = ValueConverter.convertToDiscreteFunction(value);
    }

    @Override
    public int getInt() {
        return ValueConverter.convertToInt(value);
    }

    @Override
    public void setInt(int value) {
        checkMutable();
        this.value = ValueConverter.convertToDiscreteFunction(value);
    }

    @Override
    public long getLong() {
        return ValueConverter.convertToLong(value);
    }

    @Override
    public void setLong(long value) {
        checkMutable();
        this.value = ValueConverter.convertToDiscreteFunction(value);
    }

    @Override
    public float getFloat() {
        return ValueConverter.convertToFloat(value);
    }

    @Override
    public void setFloat(float value) {
        checkMutable();
        this.value = ValueConverter.convertToDiscreteFunction(value);
    }

    @Override
    public double getDouble() {
        return ValueConverter.convertToDouble(value);
    }

    @Override
    public void setDouble(double value) {
        checkMutable();
        this.value = ValueConverter.convertToDiscreteFunction(value);
    }

    @Override
    public String getString() {
        // The string form and its reverse, setString, both rely on ValueConverter.
        return ValueConverter.convertToString(value);
    }

    @Override
    public void setString(String value) {
        checkMutable();
        this.value = ValueConverter.convertToDiscreteFunction(value);
    }

    @Override
    public EnumItem getEnumItem() {
        // Enum item and item set views are converter-derived too; no enumeration type is kept
        // here.
        return ValueConverter.convertToEnumItem(value);
    }

    @Override
    public void setEnumItem(EnumItem value) {
        checkMutable();
        this.value = ValueConverter.convertToDiscreteFunction(value);
    }

    @Override
    public EnumItemSet getEnumItemSet() {
        return ValueConverter.convertToEnumItemSet(value);
    }

    @Override
    public void setEnumItemSet(EnumItemSet value) {
        checkMutable();
        this.value = ValueConverter.convertToDiscreteFunction(value);
    }
}
