package cern.japc;

/**
 * Receives values (or failures) of asynchronous gets and subscriptions.
 */
public interface ParameterValueListener {

    void valueReceived(String parameterName, AcquiredParameterValue value);

    void exceptionOccured(String parameterName, String description, ParameterException exception);
}
