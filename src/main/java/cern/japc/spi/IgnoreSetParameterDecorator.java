/*
 * Wraps a transactional parameter so that reads, descriptors and subscriptions reach it unchanged
 * while every write is dropped. Both set calls and the prepare call only log an info message
 * naming the parameter, selector and value. The listener form of set still answers its listener,
 * so asynchronous callers are not left waiting.
 */
package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;
import cern.japc.ValueDescriptor;
import cern.japc.transaction.CompositeTransaction;
import cern.japc.transaction.TransactionalParameter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A parameter whose set and prepare calls do nothing but log; every other call goes to the decorated parameter.
 */
public class IgnoreSetParameterDecorator implements TransactionalParameter {

    private static final Logger LOGGER = LoggerFactory.getLogger(IgnoreSetParameterDecorator.class);

    private final TransactionalParameter parameter;

    public IgnoreSetParameterDecorator(TransactionalParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public String getName() {
        return parameter.getName();
    }

    @Override
    public String getDeviceName() {
        return parameter.getDeviceName();
    }

    @Override
    public String getPropertyName() {
        return parameter.getPropertyName();
    }

    @Override
    public ParameterDescriptor getParameterDescriptor() {
        return parameter.getParameterDescriptor();
    }

    @Override
    public ValueDescriptor getValueDescriptor() {
        return parameter.getValueDescriptor();
    }

    @Override
    public AcquiredParameterValue getValue(Selector selector) throws ParameterException {
        return parameter.getValue(selector);
    }

    @Override
    public void getValue(Selector selector, ParameterValueListener listener) {
        parameter.getValue(selector, listener);
    }

    @Override
    public SubscriptionHandle createSubscription(Selector selector, ParameterValueListener listener) {
        return parameter.createSubscription(selector, listener);
    }

    @Override
    public void setValue(Selector selector, ParameterValue value) {
        // SLF4J formats the placeholders only when info is enabled, so the value's toString runs
        // only then.
        LOGGER.info("Set ignored on {} ({}): {}", getName(), selector, value);
    }

    @Override
    public void setValue(Selector selector, ParameterValue value, ParameterValueListener listener) {
        // The value is never sent, so nothing can report a failure; the listener is called at once
        // on the caller's thread, and a null listener throws NullPointerException here.
        LOGGER.info("Set ignored on {} ({}): {}", getName(), selector, value);
        // The set is acknowledged with a null value, as the transports do.
        listener.valueReceived(getName(), null);
    }

    @Override
    public void prepareValue(Selector selector, ParameterValue value, CompositeTransaction transaction) {
        // The transaction is left untouched, so this parameter adds nothing to it and committing
        // it writes nothing here.
        LOGGER.info("Prepare ignored on {} ({}): {}", getName(), selector, value);
    }
}
