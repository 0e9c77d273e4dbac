package cern.japc.spi.subscription;

import cern.japc.AcquiredParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shares one source subscription per parameter/selector key among all listeners of that key.
 * Subclasses supply the per-key ParameterSelectorSubscriptions.
 */
public abstract class SubscriptionFilter {
    private static final Logger LOG = LoggerFactory.getLogger(SubscriptionFilter.class);

    public static final String SELECTOR_ALL_SUFFIX = "ALL";
    public static final String EMPTY_SELECTOR_STR = "";
    /**
     * Read once at class load. When true, every cached value goes under the "" key, whatever its
     * selector.
     */
    private final static boolean firstUpdateCyclesIgnore = Boolean
            .parseBoolean(System.getProperty("cern.japc.firstupdate.cycles.ignore", "false"));

    private final Map<String, ParameterSelectorSubscriptions> subscriptions = new ConcurrentHashMap<String, ParameterSelectorSubscriptions>();
    
    private final ConcurrentMap<String, Object> parameterSubscriptionLocks = new ConcurrentHashMap<String, Object>();

    /**
     * Starts a subscription to the given parameter, with the given selector and
     * having the given listener. If a subscription was already existing on this
     * parameter/selector, the new listener is added to it and the newest cached
     * value delivered to it. If this parameter/selector pair is not yet
     * subscribed a new subscription is created and subscribed to the source.
     * 
     * @param parameter
     *            the parameter to subscribe to
     * @param selector
     *            the selector object used on the subscription (can be ALL or
     *            NULL)
     * @param pvl
     *            the listener of the subscription
     * @throws ParameterException
     *             in case any problem occurs (think about a subscription to a
     *             non-existing parameter)
     */
    public final void startSubscription(final Parameter parameter,
            final Selector selector, final ParameterValueListener pvl)
            throws ParameterException {

        String sk = createSubscriptionKey(parameter.getName(), selector);
        
        // putIfAbsent followed by get makes racing threads lock the same object. A losing thread's
        // new Object is simply dropped.
        parameterSubscriptionLocks.putIfAbsent(sk, new Object());

        synchronized (parameterSubscriptionLocks.get(sk)) {
            ParameterSelectorSubscriptions pss = this.subscriptions.get(sk);
            if (pss == null) {
                LOG.debug("New subscription for: {}", sk);

                // CREATE A NEW PSS
                pss = createNewPSS(parameter, selector, pvl);
                // The entry is put into the map only after startSubscription returns. A
                // ParameterException therefore leaves no entry, and a later call for the same key
                // tries again.
                pss.startSubscription();
                // ----------------

                this.subscriptions.put(sk, pss);
            } else {
                LOG.debug("Subscription already exists for: {}", sk);

                // ADD AS A NEW LISTENER TO THE EXISTING PSS
                pss.addClient(pvl);
                // A listener joining an existing subscription gets the cached value at once
                // instead of waiting for the next update.
                pss.sendImmediateUpdateToClient(pvl);
            }
        }
    }

    /**
     * Stops a subscription.
     * 
     * @param parameter
     *            the parameter to subscribe to
     * @param selector
     *            the selector object used on the subscription (can be ALL or
     *            NULL)
     * @param pvl
     *            the listener of the subscription
     */
    public final void stopSubscription(final Parameter parameter, final Selector selector,
            final ParameterValueListener pvl) {

        String sk = createSubscriptionKey(parameter.getName(), selector);
        
        parameterSubscriptionLocks.putIfAbsent(sk, new Object());

        synchronized (parameterSubscriptionLocks.get(sk)) {
            ParameterSelectorSubscriptions pss = subscriptions.get(sk);
            if (pss != null) {

                // removeClient has already stopped the source when it returns true. The entry must
                // go so that the next start creates a fresh subscription.
                boolean isLastClient = pss.removeClient(pvl);

                if (isLastClient) {
                    LOG.debug("Subscription stopped for: {}", sk);
                    subscriptions.remove(sk);
                }
            } else {
                LOG.warn("Trying to stop subscription on parameter that has no active subscription: {}", sk);
            }
        }
    }

    protected final int getSubscriptionNumber() {
        return subscriptions.size();
    }

    protected abstract ParameterSelectorSubscriptions createNewPSS(
            Parameter parameter, Selector selector,
            ParameterValueListener firstClient) throws ParameterException;

    /**
     * For example, parameter "dev/prop" with selector id "X", on-change true and data filter null
     * gives "dev/prop@X@true@null". Selectors that differ only in on-change or filter get separate
     * subscriptions.
     */
    protected static String createSubscriptionKey(String parameterName, Selector selector) {
        return parameterName + '@' + getSelectorAsString(selector);
    }

    private static String getSelectorAsString(Selector selector) {
        if (selector == null) {
            // Same text as a selector with null id, on-change false and null filter, so the two
            // share one key.
            return "null@false@null";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(selector.getId());
        sb.append('@');
        sb.append(selector.isOnChange());
        sb.append('@');
        sb.append(selector.getDataFilter());
        return sb.toString();
    }

    /**
     * Class handling the list of clients listening to the same subscription.
     */
    protected static abstract class ParameterSelectorSubscriptions implements
            ParameterValueListener {

        /**
         * Shared placeholder value, since ConcurrentHashMap cannot hold null values. The client
         * map is used as a set.
         */
        private static final Object PRESENT = new Object();

        // HashMAP USED AS A HASHSET
        private Map<ParameterValueListener, Object> clients = new ConcurrentHashMap<ParameterValueListener, Object>();

        protected final Parameter parameter;
        protected final Selector selector;
        
        /**
         * MAP USED TO HOLD THE LAST CACHED VALUES FROM THE UNDERLYING IMPLEMENTATION<br/> 
         *  key => selector string  (value="" in case the last value is an exception - the selector is not known)<br/> 
         *  value => the previous value related to this key 
         * */
        private Map<String, Object> lastValues = new ConcurrentHashMap<String, Object>();

        public ParameterSelectorSubscriptions(Parameter parameter,
                Selector selector, ParameterValueListener firstClient) {
            this.parameter = parameter;
            this.selector = selector;
            // The first client is registered here, so the set is never empty when
            // startSubscription runs.
            addClient(firstClient);
        }

        public final void addClient(ParameterValueListener pvl) {
            clients.put(pvl, PRESENT);
        }

        /**
         * Returns true only when no clients remain after this call, and in that case stops the
         * source first. Removing a listener that was never added still stops the source if the set
         * is empty.
         */
        public final boolean removeClient(ParameterValueListener pvl) {
            clients.remove(pvl);
            if (clients.isEmpty()) {
                stopSubscription();
                return true;
            } else {
                return false;
            }
        }

        /**
         * Publishes last values from different selector = selector key, (value=last value).
         * If an exception occurred without knowing the selector, then selector key = "" (empty string).
         */
        public final Map<String, Object> getLastValues() {
            // Read-only view of the live cache; later updates show through it.
            return Collections.unmodifiableMap(lastValues);
        }

        /**
         * For internal uses only - update the cache, lastValues map.
         * 
         * @param sel
         * @param value
         *            accepting the following objects only: AcquiredParameterValue and ParameterException
         */
        private void cacheLastValue(String sel, Object value) {
            // In normal mode values are keyed per selector. A fresh value clears a pending
            // selector-less exception under "", so an old error does not linger beside current
            // data.
            if (!firstUpdateCyclesIgnore) { // in case of false - not ignoring - cache the new values   
                if (value instanceof AcquiredParameterValue) {
                    // in case a new value comes, then the previous exception update keyed by the "" string,
                    // i.e. the exception without selector, will be removed
                    synchronized (this.lastValues) {
                        if (this.lastValues.containsKey("")) {
                            Object obj = this.lastValues.get("");
                            if (obj instanceof ParameterException) {
                                this.lastValues.remove("");
                            }
                        }
                    }
                }
                this.lastValues.put(sel, value);
            } else {
                // Ignore mode keeps only the single latest value or exception.
                this.lastValues.put("", value); // THE NEW VALUE OVERWRITES THE PREV VALUE
            }
        }

        protected abstract void startSubscription() throws ParameterException;

        protected abstract void stopSubscription();

        public abstract void sendImmediateUpdateToClient(ParameterValueListener pvl);

        @Override
        public String toString() {
            return createSubscriptionKey(parameter.getName(), selector);
        }

        @Override
        public final void valueReceived(String parameterName,
                AcquiredParameterValue value) {

            // A value without a header has no selector and is cached under "".
            Selector selector = (value.getHeader() == null ? null : value
                    .getHeader().getSelector());
            String sel = createSelectorKey(selector);
            
            cacheLastValue(sel, value);

            // Delivered on the calling thread. A listener that throws stops delivery to the
            // listeners after it.
            for (Iterator<ParameterValueListener> i = clients.keySet()
                    .iterator(); i.hasNext();)
                (i.next()).valueReceived(parameterName, value);
        }

        @Override
        public final void exceptionOccured(String parameterName,
                String description, ParameterException exception) {
            String sel = EMPTY_SELECTOR_STR;
            // An exception without a header is keyed "", the same key used for ALL and null
            // selectors.
            if (exception.hasHeader())
                sel = createSelectorKey(exception.getHeader().getSelector());

            cacheLastValue(sel, exception);

            for (Iterator<ParameterValueListener> i = clients.keySet()
                    .iterator(); i.hasNext();)
                (i.next()).exceptionOccured(parameterName, description,
                        exception);
        }
    }

    /**
     * Maps a null selector, a null id, or any id ending in "ALL" to "". For example, "X.USER.ALL"
     * gives "", while "X.USER.Y" stays "X.USER.Y".
     */
    static String createSelectorKey(Selector s) {
    	String result = "";
    	if (s == null || s.getId() == null || s.getId().endsWith(SELECTOR_ALL_SUFFIX))
    		result = EMPTY_SELECTOR_STR; 
    	else
    		result = s.getId();
    	
    	return result;
	}
}
