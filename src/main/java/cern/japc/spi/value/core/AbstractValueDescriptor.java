/*
 * Holds the name and constant flag of a value descriptor on top of the type kept by TypedObject.
 * Both are set after construction, so name stays null and constant false until their setters run.
 */
package cern.japc.spi.value.core;

import cern.japc.Type;
import cern.japc.ValueDescriptor;

/**
 * Base of value descriptors: a type, a name and a constant flag.
 */
public abstract class AbstractValueDescriptor extends TypedObject implements ValueDescriptor {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean constant;

    protected AbstractValueDescriptor(Type type) {
        super(type);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isConstant() {
        return constant;
    }

    public void setConstant(boolean constant) {
        this.constant = constant;
    }
}
