package cern.japc;

/**
 * An acquired value that may hold the exception of a failed acquisition instead of a value.
 */
public interface FailSafeParameterValue extends AcquiredParameterValue {

    ParameterException getException();
}
