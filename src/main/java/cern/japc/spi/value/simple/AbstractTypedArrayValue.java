package cern.japc.spi.value.simple;

import cern.japc.ValueType;
import cern.japc.spi.value.SimpleParameterValueImpl;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;

/**
 * Common part of the array values of one Java array type A (int[], String[], ...): holds the
 * array and gives length, object access, copies, equality and cloning. The subclasses do the
 * typed conversions through {@link ValueConverter}.
 */
abstract class AbstractTypedArrayValue<A> extends AbstractArrayValue {

    private static final long serialVersionUID = 1L;

    /**
     * The elements, row after row for a 2D value.
     */
    protected A value;

    protected AbstractTypedArrayValue(ValueType valueType, A value) {
        super(valueType, Array.getLength(value));
        this.value = value;
    }

    protected AbstractTypedArrayValue(ValueType valueType, A value, int[] dimensions) {
        super(valueType, dimensions);
        this.value = value;
    }

    /**
     * @return the array itself when this value is mutable, otherwise a copy of it
     */
    protected final A get() {
        return isMutable() ? value : copy(value);
    }

    /**
     * @return the array, to be written to after the mutability check
     */
    protected final A mutableValue() {
        checkMutable();
        return value;
    }

    @Override
    public int getLength() {
        return value == null ? 0 : Array.getLength(value);
    }

    /**
     * @return the 2D array for 2D values, otherwise the array (a copy when immutable)
     */
    @Override
    public Object getObject() {
        return getValueType().isArray2d() ? getArray2D() : get();
    }

    @Override
    public Object getObject(int index) {
        return Array.get(value, index);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof SimpleParameterValueImpl) {
            return true;
        }
        return getClass() == obj.getClass() && Objects.deepEquals(value, ((AbstractTypedArrayValue<?>) obj).value);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 59 + (value == null ? NULL_ARRAY_HASHCODE : Arrays.deepHashCode(new Object[] { value }));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        AbstractTypedArrayValue<A> copy = (AbstractTypedArrayValue<A>) super.clone();
        copy.value = copy(value);
        return copy;
    }

    @SuppressWarnings("unchecked")
    private A copy(A array) {
        if (array == null) {
            return null;
        }
        int length = Array.getLength(array);
        Object copy = Array.newInstance(array.getClass().getComponentType(), length);
        System.arraycopy(array, 0, copy, 0, length);
        return (A) copy;
    }
}
