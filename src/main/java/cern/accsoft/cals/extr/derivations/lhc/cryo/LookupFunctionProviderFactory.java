/*
 * Supplies one shared `LookupFunctionProvider`, backed by `LookupFunctionProviderClassBased` and
 * cached in a static map.
 */
package cern.accsoft.cals.extr.derivations.lhc.cryo;

import cern.accsoft.cals.extr.derivations.lhc.cryo.spi.LookupFunctionProviderClassBased;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LookupFunctionProviderFactory {

    private static final String CLASS_BASED_FACTORY = "ClassBasedFactory";

    private static Map<String, LookupFunctionProvider> factories = new LinkedHashMap<String, LookupFunctionProvider>();

    private LookupFunctionProviderFactory() {
    }

    /**
     * Creates the provider on the first call when the key is absent. Every later call returns that
     * cached instance.
     */
    public static LookupFunctionProvider getClassBasedProvider() {
        LookupFunctionProvider factory = factories.get(CLASS_BASED_FACTORY);
        if (factory == null) {
            factory = new LookupFunctionProviderClassBased();
            factories.put(CLASS_BASED_FACTORY, factory);
        }
        return factory;
    }
}
