package cern.japc.spi.transaction;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Parameters;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;
import cern.japc.ValueDescriptor;
import cern.japc.transaction.CompositeTransaction;
import cern.japc.transaction.TransactionalParameter;

/**
 * Base of parameter implementations: holds the name and the descriptors, and hands each call of the parameter
 * interface to the matching <code>...Impl</code> hook of the subclass.
 */
public abstract class AbstractTransactionalParameter implements TransactionalParameter {

    protected String parameterName;

    private ParameterDescriptor parameterDescriptor;

    private ValueDescriptor valueDescriptor;

    /**
     * Sets the name only: subclasses may override {@link #setValueDescriptor(ValueDescriptor)} with code that needs
     * their own fields, so it is not called from here.
     */
    protected AbstractTransactionalParameter(String parameterName) {
        this.parameterName = parameterName;
    }

    @Override
    public String getName() {
        return parameterName;
    }

    @Override
    public String getDeviceName() {
        return Parameters.extractDeviceName(parameterName);
    }

    @Override
    public String getPropertyName() {
        return Parameters.extractPropertyName(parameterName);
    }

    @Override
    public ParameterDescriptor getParameterDescriptor() {
        return parameterDescriptor;
    }

    public void setParameterDescriptor(ParameterDescriptor parameterDescriptor) {
        this.parameterDescriptor = parameterDescriptor;
    }

    @Override
    public ValueDescriptor getValueDescriptor() {
        return valueDescriptor;
    }

    public void setValueDescriptor(ValueDescriptor valueDescriptor) {
        this.valueDescriptor = valueDescriptor;
    }

    @Override
    public AcquiredParameterValue getValue(Selector selector) throws ParameterException {
        return getValueImpl(selector);
    }

    @Override
    public void getValue(Selector selector, ParameterValueListener listener) {
        getValueImpl(selector, listener);
    }

    @Override
    public SubscriptionHandle createSubscription(Selector selector, ParameterValueListener listener) {
        return createSubscriptionImpl(selector, listener);
    }

    @Override
    public void setValue(Selector selector, ParameterValue value) throws ParameterException {
        setValueImpl(selector, value);
    }

    @Override
    public void setValue(Selector selector, ParameterValue value, ParameterValueListener listener) {
        setValueImpl(selector, value, listener);
    }

    @Override
    public void prepareValue(Selector selector, ParameterValue value, CompositeTransaction transaction) {
        prepareValueImpl(selector, value, transaction);
    }

    @Override
    public String toString() {
        return parameterName;
    }

    protected abstract SubscriptionHandle createSubscriptionImpl(Selector selector, ParameterValueListener listener);

    /**
     * Reads the value and hands it (or the failure) to the listener.
     */
    protected abstract void getValueImpl(Selector selector, ParameterValueListener listener);

    protected abstract AcquiredParameterValue getValueImpl(Selector selector) throws ParameterException;

    protected abstract void prepareValueImpl(Selector selector, ParameterValue value, CompositeTransaction transaction);

    /**
     * Sets the value and reports the outcome to the listener.
     */
    protected abstract void setValueImpl(Selector selector, ParameterValue value, ParameterValueListener listener);

    protected abstract void setValueImpl(Selector selector, ParameterValue value) throws ParameterException;
}
