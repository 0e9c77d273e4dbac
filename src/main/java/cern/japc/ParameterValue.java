package cern.japc;

import java.io.Serializable;

/**
 * A parameter value, simple or map.
 */
public interface ParameterValue extends Serializable, Cloneable {

    Type getType();

    /**
     * @return the value as a readable string
     */
    String getString();

    boolean isMutable();

    /**
     * @return a mutable copy of this value
     */
    ParameterValue makeMutable();

    void makeImmutable();

    Object clone();
}
