package cern.japc;

import java.io.Serializable;

/**
 * A value acquired from a parameter, with its header and descriptor.
 */
public interface AcquiredParameterValue extends Serializable {

    String getParameterName();

    ParameterValue getValue();

    ValueHeader getHeader();

    ValueDescriptor getDescriptor();

    ValueStatus getStatus();
}
