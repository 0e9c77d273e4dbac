/*
 * Tests that a subscription filter shares one underlying subscription among clients of the same
 * parameter and selector. The subscription is started for the first client and stopped after the
 * last one leaves. A client that joins late is given the last received value. CountingFilter
 * supplies a selector subscription that counts start and stop calls instead of reaching a device,
 * and keeps it in a field so the test can push a value through it directly.
 */
package cern.japc.spi.subscription;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import cern.japc.AcquiredParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.SelectorImpl;
import cern.japc.spi.ValueHeaderImpl;

class SubscriptionFilterTest {

    /** Counts the source subscriptions; a late subscriber gets the cached values. */
    static class CountingFilter extends SubscriptionFilter {
        int starts;
        int stops;
        /**
         * This holds the subscription object the filter created, which the test feeds values into.
         */
        ParameterSelectorSubscriptions source;

        @Override
        protected ParameterSelectorSubscriptions createNewPSS(Parameter parameter, Selector selector,
                ParameterValueListener firstClient) {
            // The anonymous subclass overrides the start and stop hooks only to count their calls.
            source = new ParameterSelectorSubscriptions(parameter, selector, firstClient) {
                @Override
                protected void startSubscription() {
                    starts++;
                }

                @Override
                protected void stopSubscription() {
                    stops++;
                }

                @Override
                public void sendImmediateUpdateToClient(ParameterValueListener pvl) {
                    // Every cached last value is replayed to the new client, which is how the late
                    // recorder receives a value sent before it joined.
                    getLastValues().values().forEach(v -> pvl.valueReceived(parameter.getName(), (AcquiredParameterValue) v));
                }
            };
            return source;
        }
    }

    /**
     * Collects every delivered value in arrival order and ignores exceptions.
     */
    static class Recorder implements ParameterValueListener {
        final List<AcquiredParameterValue> values = new ArrayList<>();

        @Override
        public void valueReceived(String parameterName, AcquiredParameterValue value) {
            values.add(value);
        }

        @Override
        public void exceptionOccured(String parameterName, String description, ParameterException exception) {
        }
    }

    @Test
    void subscribersShareOneSubscriptionAndALateOneGetsTheLastValue() throws Exception {
        // The dynamic proxy returns "dev/prop" from each call made on it, and that string serves
        // as the parameter's name in the replay above.
        Parameter parameter = (Parameter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Parameter.class}, (proxy, method, args) -> "dev/prop");
        CountingFilter filter = new CountingFilter();
        Recorder first = new Recorder();
        Recorder late = new Recorder();

        filter.startSubscription(parameter, new SelectorImpl("X"), first);
        ValueHeaderImpl header = new ValueHeaderImpl();
        // The header carries selector "X", the same selector the subscriptions use.
        header.setSelector(new SelectorImpl("X"));
        AcquiredParameterValueImpl value = new AcquiredParameterValueImpl("dev/prop", null);
        value.setHeader(header);
        // The value is delivered through the shared subscription before the late client joins. It
        // reaches first directly, and reaches late only through the replay.
        filter.source.valueReceived("dev/prop", value);
        filter.startSubscription(parameter, new SelectorImpl("X"), late);

        // Two clients caused only one start, because the second subscription reused the existing
        // one.
        assertEquals(1, filter.starts);
        assertEquals(1, filter.getSubscriptionNumber());
        assertEquals(List.of(value), first.values);
        assertEquals(List.of(value), late.values);

        filter.stopSubscription(parameter, new SelectorImpl("X"), first);
        // Stopping one of two clients leaves the shared subscription running. Only the last stop
        // reaches stopSubscription.
        assertEquals(0, filter.stops);
        filter.stopSubscription(parameter, new SelectorImpl("X"), late);
        assertEquals(1, filter.stops);
        assertEquals(0, filter.getSubscriptionNumber());
    }
}
