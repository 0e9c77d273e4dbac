package cern.japc;

/**
 * A subscription to a parameter for one selector.
 */
public interface SubscriptionHandle {

    ImmutableParameter getParameter();

    ParameterValueListener getListener();

    Selector getSelector();

    void startMonitoring() throws ParameterException;

    void stopMonitoring();

    boolean isMonitoring();

    AcquiredParameterValue peekValue(long cycleId);
}
