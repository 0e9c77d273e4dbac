/*
 * Builds a parameter on top of one parameter for reading and one for writing, which may be the
 * same object. Reads call the reading parameter and pass results through the received-value
 * adapter, either directly or through AdaptingListener for asynchronous calls and subscriptions.
 * Writes pass the value through the sent-value adapter before handing it to the writing parameter.
 * Subscriptions are wrapped so their handle reports this adapter as the parameter, while the
 * reading parameter's own handle does the monitoring.
 */
package cern.japc.spi.adaptation;

import cern.japc.AcquiredParameterValue;
import cern.japc.ImmutableParameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;
import cern.japc.spi.SubscriptionConfigurationImpl;
import cern.japc.spi.transaction.AbstractTransactionalParameter;
import cern.japc.transaction.CompositeTransaction;
import cern.japc.transaction.TransactionalParameter;

/**
 * A parameter shown through adapters: gets and subscriptions go to the parameter for reading and their values pass
 * through the received-value adapter; sets and prepares pass through the sent-value adapter to the parameter for
 * writing (the set listener hears the writing parameter directly).
 */
public class AdapterParameter extends AbstractTransactionalParameter {

    private final TransactionalParameter parameterForRead;
    private final AcquiredParameterValueAdapter valueReceivedAdapter;
    private final TransactionalParameter parameterForWrite;
    private final ParameterValueSentAdapter valueSentAdapter;

    public AdapterParameter(String parameterName, TransactionalParameter parameterForRead,
            AcquiredParameterValueAdapter valueReceivedAdapter, TransactionalParameter parameterForWrite,
            ParameterValueSentAdapter valueSentAdapter) {
        super(parameterName);
        this.parameterForRead = parameterForRead;
        this.valueReceivedAdapter = valueReceivedAdapter;
        this.parameterForWrite = parameterForWrite;
        this.valueSentAdapter = valueSentAdapter;
    }

    @Override
    protected SubscriptionHandle createSubscriptionImpl(Selector selector, ParameterValueListener listener) {
        // The inner subscription gets a wrapping listener, so every update and error it reports is
        // adapted and renamed before the caller's listener sees it.
        return new AdaptedSubscriptionHandle(selector, listener,
                parameterForRead.createSubscription(selector, new AdaptingListener(listener)));
    }

    @Override
    protected void getValueImpl(Selector selector, ParameterValueListener listener) {
        parameterForRead.getValue(selector, new AdaptingListener(listener));
    }

    @Override
    protected AcquiredParameterValue getValueImpl(Selector selector) throws ParameterException {
        // A ParameterException thrown by the read or by the adaptation reaches the caller
        // unchanged.
        return valueReceivedAdapter.adaptValueReceived(parameterForRead.getValue(selector));
    }

    @Override
    protected void prepareValueImpl(Selector selector, ParameterValue value, CompositeTransaction transaction) {
        // The value is converted before the prepare, so the transaction holds the converted value,
        // not the one given here.
        parameterForWrite.prepareValue(selector, valueSentAdapter.adaptValueSent(value), transaction);
    }

    @Override
    protected void setValueImpl(Selector selector, ParameterValue value, ParameterValueListener listener) {
        // The caller's listener is handed over without wrapping, so its callbacks carry the
        // writing parameter's name and whatever that parameter reports.
        parameterForWrite.setValue(selector, valueSentAdapter.adaptValueSent(value), listener);
    }

    @Override
    protected void setValueImpl(Selector selector, ParameterValue value) throws ParameterException {
        parameterForWrite.setValue(selector, valueSentAdapter.adaptValueSent(value));
    }

    /**
     * Hands adapted values to the listener under this parameter's name; a failing adaptation is reported as an
     * exception.
     */
    private class AdaptingListener implements ParameterValueListener {

        private final ParameterValueListener listener;

        AdaptingListener(ParameterValueListener listener) {
            this.listener = listener;
        }

        @Override
        public void valueReceived(String name, AcquiredParameterValue value) {
            // The name given by the inner parameter is ignored and the listener always hears this
            // adapter's name; a failed adaptation becomes one exceptionOccured call instead of
            // valueReceived.
            AcquiredParameterValue adapted;
            try {
                adapted = valueReceivedAdapter.adaptValueReceived(value);
            } catch (ParameterException e) {
                listener.exceptionOccured(parameterName, e.getMessage(), e);
                return;
            }
            listener.valueReceived(parameterName, adapted);
        }

        @Override
        public void exceptionOccured(String name, String description, ParameterException exception) {
            listener.exceptionOccured(parameterName, description, exception);
        }
    }

    /**
     * The subscription of the adapter: monitoring is done by the subscription of the parameter for reading.
     */
    private class AdaptedSubscriptionHandle extends SubscriptionConfigurationImpl implements SubscriptionHandle {

        private final ParameterValueListener listener;
        private final SubscriptionHandle handle;

        AdaptedSubscriptionHandle(Selector selector, ParameterValueListener listener, SubscriptionHandle handle) {
            super(selector);
            this.listener = listener;
            this.handle = handle;
        }

        @Override
        public ImmutableParameter getParameter() {
            // Reports the adapter rather than the reading parameter, so code holding the handle
            // sees the adapted parameter.
            return AdapterParameter.this;
        }

        @Override
        public ParameterValueListener getListener() {
            // Gives the caller's own listener, not the AdaptingListener that the inner
            // subscription holds.
            return listener;
        }

        @Override
        public void startMonitoring() throws ParameterException {
            handle.startMonitoring();
        }

        @Override
        public void stopMonitoring() {
            handle.stopMonitoring();
        }

        @Override
        public boolean isMonitoring() {
            return handle.isMonitoring();
        }

        @Override
        public AcquiredParameterValue peekValue(long cycleId) {
            // A null from the inner handle stays null without calling the adapter, and a failed
            // adaptation also yields null, so the caller sees both cases the same way.
            AcquiredParameterValue value = handle.peekValue(cycleId);
            try {
                return value == null ? null : valueReceivedAdapter.adaptValueReceived(value);
            } catch (ParameterException e) {
                return null;
            }
        }
    }
}
