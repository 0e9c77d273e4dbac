package cern.japc.spi;

import cern.japc.Selector;

/**
 * Configuration of a subscription: its selector. Base class of subscription handles.
 */
public class SubscriptionConfigurationImpl {

    private final Selector selector;

    public SubscriptionConfigurationImpl(Selector selector) {
        this.selector = selector;
    }

    public Selector getSelector() {
        return selector;
    }
}
