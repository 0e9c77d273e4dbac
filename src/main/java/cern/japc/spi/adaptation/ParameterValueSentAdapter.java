package cern.japc.spi.adaptation;

import cern.japc.ParameterValue;

/**
 * Turns a value set on an adapter into the value set on the adapted parameter.
 */
public interface ParameterValueSentAdapter {

    ParameterValue adaptValueSent(ParameterValue valueSent);
}
