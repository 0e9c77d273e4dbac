package cern.japc.spi.adaptation;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;

/**
 * Turns a value read from (or sent by) an adapted parameter into the value shown by the adapter.
 */
public interface AcquiredParameterValueAdapter {

    AcquiredParameterValue adaptValueReceived(AcquiredParameterValue valueToAdapt) throws ParameterException;
}
