// Stand-in for the RDA device transport, which reaches the real devices over the network and can't be had here.
// Each device property lives in memory: it keeps the last value set per selector, returns it on get and notifies
// its subscribers on set.
package cern.japc.ext.cmwrda;

import cern.japc.AcquiredParameterValue;
import cern.japc.ImmutableParameter;
import cern.japc.Parameter;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;
import cern.japc.ValueDescriptor;
import cern.japc.factory.ParameterFactory;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.ParameterUrl;
import cern.japc.spi.SubscriptionConfigurationImpl;
import cern.japc.spi.ValueHeaderImpl;
import cern.japc.spi.factory.InternalParameterCharacteristics;
import cern.japc.spi.subscription.SubscriptionFilter;
import cern.japc.spi.transaction.AbstractTransactionalParameter;
import cern.japc.spi.util.ThreadedParameterValueListener;
import cern.japc.transaction.CompositeTransaction;
import cern.japc.transaction.TransactionalParameter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the JAPC RDA factory, which sends gets, sets and subscriptions to the device servers,
 * every parameter made here reads and writes one static store shared by all instances, so the TI8
 * subclass and this class see the same values for a parameter name. A get before any set on that
 * selector key fails with ParameterException. A set is stamped with the current time and passed to
 * the running subscriptions that hear it: one with no selector, an equal selector id, or a
 * SELECTOR_ALL_SUFFIX id whose prefix matches. The parameter characteristics argument is ignored.
 */
public class RDAParameterFactory extends ParameterFactory {

    private static final MemoryDevices DEVICES = new MemoryDevices();

    public RDAParameterFactory() {
    }

    @Override
    protected TransactionalParameter newParameterImpl(ParameterUrl parameterUrl,
            ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor) {
        MemoryParameter parameter = new MemoryParameter(parameterUrl.getParameterName());
        parameter.setParameterDescriptor(parameterDescriptor);
        parameter.setValueDescriptor(valueDescriptor);
        return parameter;
    }

    @Override
    protected TransactionalParameter newParameterImpl(ParameterUrl parameterUrl,
            ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor,
            InternalParameterCharacteristics parameterCharacteristics) {
        return newParameterImpl(parameterUrl, parameterDescriptor, valueDescriptor);
    }

    /** The key of a selector in the store: its id, "" for none. */
    private static String key(Selector selector) {
        return selector == null || selector.getId() == null ? "" : selector.getId();
    }

    /** Whether a subscription with this selector hears a set made with the given selector key. */
    private static boolean hears(Selector subscribed, String setKey) {
        String id = key(subscribed);
        return id.isEmpty() || id.equals(setKey)
                || (id.endsWith(SubscriptionFilter.SELECTOR_ALL_SUFFIX)
                        && setKey.startsWith(id.substring(0, id.length() - SubscriptionFilter.SELECTOR_ALL_SUFFIX.length())));
    }

    /**
     * The in-memory devices: the last value per parameter and selector key, and the running subscriptions, one per
     * parameter and selector, shared by their subscribers.
     */
    private static final class MemoryDevices extends SubscriptionFilter {

        private final Map<String, Map<String, AcquiredParameterValue>> values = new ConcurrentHashMap<>();
        private final Map<String, List<Subscriptions>> running = new ConcurrentHashMap<>();

        AcquiredParameterValue get(String parameterName, Selector selector) {
            return values.getOrDefault(parameterName, Map.of()).get(key(selector));
        }

        void set(String parameterName, Selector selector, AcquiredParameterValue value) {
            String setKey = key(selector);
            values.computeIfAbsent(parameterName, n -> new ConcurrentHashMap<>()).put(setKey, value);
            for (Subscriptions subscriptions : running.getOrDefault(parameterName, List.of())) {
                if (hears(subscriptions.selector(), setKey)) {
                    subscriptions.valueReceived(parameterName, value);
                }
            }
        }

        @Override
        protected ParameterSelectorSubscriptions createNewPSS(Parameter parameter, Selector selector,
                ParameterValueListener firstClient) {
            return new Subscriptions(parameter, selector, firstClient);
        }

        private final class Subscriptions extends ParameterSelectorSubscriptions {

            Subscriptions(Parameter parameter, Selector selector, ParameterValueListener firstClient) {
                super(parameter, selector, firstClient);
            }

            Selector selector() {
                return selector;
            }

            /** Joins the device and sends the values it already holds for the selector. */
            @Override
            protected void startSubscription() {
                running.computeIfAbsent(parameter.getName(), n -> new CopyOnWriteArrayList<>()).add(this);
                for (Map.Entry<String, AcquiredParameterValue> entry : values
                        .getOrDefault(parameter.getName(), Map.of()).entrySet()) {
                    if (hears(selector, entry.getKey())) {
                        valueReceived(parameter.getName(), entry.getValue());
                    }
                }
            }

            @Override
            protected void stopSubscription() {
                running.getOrDefault(parameter.getName(), List.of()).remove(this);
            }

            /** A subscriber joining a running subscription gets the last values it has seen. */
            @Override
            public void sendImmediateUpdateToClient(ParameterValueListener pvl) {
                for (Object last : getLastValues().values()) {
                    if (last instanceof AcquiredParameterValue) {
                        pvl.valueReceived(parameter.getName(), (AcquiredParameterValue) last);
                    } else {
                        ParameterException e = (ParameterException) last;
                        pvl.exceptionOccured(parameter.getName(), e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * A device property held in memory.
     */
    private static final class MemoryParameter extends AbstractTransactionalParameter {

        MemoryParameter(String parameterName) {
            super(parameterName);
        }

        @Override
        protected SubscriptionHandle createSubscriptionImpl(Selector selector, ParameterValueListener listener) {
            return new MemorySubscriptionHandle(selector, listener);
        }

        @Override
        protected void getValueImpl(Selector selector, ParameterValueListener listener) {
            try {
                listener.valueReceived(parameterName, getValueImpl(selector));
            } catch (ParameterException e) {
                listener.exceptionOccured(parameterName, e.getMessage(), e);
            }
        }

        @Override
        protected AcquiredParameterValue getValueImpl(Selector selector) throws ParameterException {
            AcquiredParameterValue value = DEVICES.get(parameterName, selector);
            if (value == null) {
                throw new ParameterException("No value set on " + parameterName + " for selector '" + key(selector)
                        + "'");
            }
            return value;
        }

        @Override
        protected void prepareValueImpl(Selector selector, ParameterValue value, CompositeTransaction transaction) {
            setValueImpl(selector, value);
        }

        /** The set is acknowledged with a null value. */
        @Override
        protected void setValueImpl(Selector selector, ParameterValue value, ParameterValueListener listener) {
            setValueImpl(selector, value);
            listener.valueReceived(parameterName, null);
        }

        @Override
        protected void setValueImpl(Selector selector, ParameterValue value) {
            AcquiredParameterValueImpl acquired = new AcquiredParameterValueImpl(parameterName, value);
            ValueHeaderImpl header = new ValueHeaderImpl();
            header.setAcqStampMillis(System.currentTimeMillis());
            header.setSelector(selector);
            acquired.setHeader(header);
            acquired.setDescriptor(getValueDescriptor());
            DEVICES.set(parameterName, selector, acquired);
        }

        /**
         * Monitoring joins the device's shared subscription; updates reach the listener on a JAPC executor thread.
         */
        private final class MemorySubscriptionHandle extends SubscriptionConfigurationImpl
                implements SubscriptionHandle {

            private final ParameterValueListener listener;
            private final ParameterValueListener threadedListener;
            private boolean monitoring;

            MemorySubscriptionHandle(Selector selector, ParameterValueListener listener) {
                super(selector);
                this.listener = listener;
                this.threadedListener = new ThreadedParameterValueListener(listener);
            }

            @Override
            public ImmutableParameter getParameter() {
                return MemoryParameter.this;
            }

            @Override
            public ParameterValueListener getListener() {
                return listener;
            }

            @Override
            public synchronized void startMonitoring() throws ParameterException {
                if (!monitoring) {
                    DEVICES.startSubscription(MemoryParameter.this, getSelector(), threadedListener);
                    monitoring = true;
                }
            }

            @Override
            public synchronized void stopMonitoring() {
                if (monitoring) {
                    DEVICES.stopSubscription(MemoryParameter.this, getSelector(), threadedListener);
                    monitoring = false;
                }
            }

            @Override
            public synchronized boolean isMonitoring() {
                return monitoring;
            }

            @Override
            public AcquiredParameterValue peekValue(long cycleId) {
                return DEVICES.get(parameterName, getSelector());
            }
        }
    }
}
