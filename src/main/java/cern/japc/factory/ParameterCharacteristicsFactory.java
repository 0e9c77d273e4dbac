package cern.japc.factory;

import cern.japc.ParameterCharacteristics;

/**
 * Gives the two standard parameter characteristics: normal ones, and wildcard ones (a subscription receives the
 * updates of all selectors).
 */
public class ParameterCharacteristicsFactory {

    private static final ParameterCharacteristics NORMAL = new StandardCharacteristics("normal");

    private static final ParameterCharacteristics WILDCARD = new StandardCharacteristics("wildcard subscription");

    private ParameterCharacteristicsFactory() {
    }

    public static ParameterCharacteristics getNormalCharacteristics() {
        return NORMAL;
    }

    public static ParameterCharacteristics getWildcardCharacteristics() {
        return WILDCARD;
    }

    /**
     * Shared and immutable: the factory copies it into its own internal characteristics before adding to them.
     */
    private static final class StandardCharacteristics implements ParameterCharacteristics {

        private final String name;

        StandardCharacteristics(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
