package cern.japc;

import java.io.Serializable;

/**
 * Describes a parameter: its type and what can be done with it.
 */
public interface ParameterDescriptor extends Serializable {

    Type getType();

    String getExtraCharacteristic(String characteristicName);

    boolean isCycleDependent();

    boolean isTransactional();

    boolean isMonitorable();

    boolean isWritable();

    boolean isReadable();
}
