/*
 * Read access to a parameter named by device and property: its descriptors, a blocking or
 * listener-based get for a selector, and subscriptions that deliver values to a listener.
 */
package cern.japc;

/**
 * A parameter that can be read and subscribed to.
 */
public interface ImmutableParameter {

    String getName();

    String getDeviceName();

    String getPropertyName();

    ParameterDescriptor getParameterDescriptor();

    ValueDescriptor getValueDescriptor();

    AcquiredParameterValue getValue(Selector selector) throws ParameterException;

    void getValue(Selector selector, ParameterValueListener listener);

    SubscriptionHandle createSubscription(Selector selector, ParameterValueListener listener);
}
