/*
 * Pairs a parameter name with an acquired value, both fixed at construction; the header and
 * descriptor start as null and are filled in afterwards through the setters, as the value adapters
 * do when they copy them from the value they adapt.
 */
package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterValue;
import cern.japc.ValueDescriptor;
import cern.japc.ValueHeader;
import cern.japc.ValueStatus;

/**
 * A value acquired from a parameter, with its header and descriptor.
 */
public class AcquiredParameterValueImpl implements AcquiredParameterValue {

    private static final long serialVersionUID = 1L;

    private final String parameterName;
    private final ParameterValue value;
    /**
     * Stays null until setHeader is called, and in that case toString ends with the text null.
     */
    private ValueHeader header;
    /**
     * Null until setDescriptor is called; getDescriptor returns it as given.
     */
    private ValueDescriptor descriptor;

    public AcquiredParameterValueImpl(String parameterName, ParameterValue value) {
        this.parameterName = parameterName;
        this.value = value;
    }

    @Override
    public String getParameterName() {
        return parameterName;
    }

    @Override
    public ParameterValue getValue() {
        return value;
    }

    @Override
    public ValueHeader getHeader() {
        return header;
    }

    public void setHeader(ValueHeader header) {
        this.header = header;
    }

    @Override
    public ValueDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ValueDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * The acquisition carries no status of its own, so it is <code>OK</code>.
     */
    @Override
    public ValueStatus getStatus() {
        return ValueStatus.OK;
    }

    @Override
    public String toString() {
        return parameterName + " = " + value + " " + header;
    }
}
