package cern.japc;

import java.io.Serializable;

/**
 * Describes a parameter value (simple or map).
 */
public interface ValueDescriptor extends Serializable {

    Type getType();

    boolean isConstant();
}
