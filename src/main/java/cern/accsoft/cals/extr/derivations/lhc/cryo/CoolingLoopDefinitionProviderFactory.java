/*
 * Hands out one shared `VirtualVariablesDefinitionProvider`, created on first request and cached
 * in a static map under a fixed key.
 */
package cern.accsoft.cals.extr.derivations.lhc.cryo;

import cern.accsoft.cals.extr.derivations.commons.VirtualVariablesDefinitionProvider;
import cern.accsoft.cals.extr.derivations.commons.VirtualVariablesDefinitionProviderImpl;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CoolingLoopDefinitionProviderFactory {

    private static final String CLASS_BASED_FACTORY = "ClassBasedFactory";

    private static Map<String, VirtualVariablesDefinitionProvider> factories =
            new LinkedHashMap<String, VirtualVariablesDefinitionProvider>();

    private CoolingLoopDefinitionProviderFactory() {
    }

    /**
     * Creates the provider only when the map has no entry for the key. Later calls return that
     * same instance, so callers share it.
     */
    public static VirtualVariablesDefinitionProvider getClassBasedProvider() {
        VirtualVariablesDefinitionProvider factory = factories.get(CLASS_BASED_FACTORY);
        if (factory == null) {
            factory = new VirtualVariablesDefinitionProviderImpl();
            factories.put(CLASS_BASED_FACTORY, factory);
        }
        return factory;
    }
}
