/*
 * Adds a mutability flag and an optional descriptor to a typed value, and gives the clone-based
 * copy that value types build on. Values start mutable, makeImmutable turns the flag off, and
 * writers guard themselves with checkMutable.
 */
package cern.japc.spi.value.core;

import cern.japc.ParameterValue;
import cern.japc.Type;
import cern.japc.ValueDescriptor;

/**
 * Base of parameter values: a type, a mutability flag and an optional descriptor.
 */
public abstract class ParameterValueImpl extends TypedObject implements ParameterValue, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * True by default, so a new value can be filled in before makeImmutable is called.
     */
    private boolean mutable = true;
    private ValueDescriptor descriptor;

    protected ParameterValueImpl(Type type) {
        super(type);
    }

    @Override
    public boolean isMutable() {
        return mutable;
    }

    public void setMutable(boolean mutable) {
        this.mutable = mutable;
    }

    @Override
    public void makeImmutable() {
        setMutable(false);
    }

    /**
     * @return a mutable copy of this value
     */
    @Override
    public ParameterValue makeMutable() {
        // Only the copy is made mutable; this value keeps its flag, so an immutable value stays
        // protected while the caller edits the copy.
        ParameterValueImpl copy = (ParameterValueImpl) clone();
        copy.setMutable(true);
        return copy;
    }

    /**
     * @throws UnsupportedOperationException if this value is immutable
     */
    protected void checkMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException("This parameter value is immutable, modification is not allowed");
        }
    }

    public ValueDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ValueDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
