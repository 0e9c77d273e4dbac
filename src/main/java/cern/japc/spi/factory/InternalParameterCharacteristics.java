package cern.japc.spi.factory;

import cern.japc.ParameterCharacteristics;

import java.util.HashMap;
import java.util.Map;

/**
 * Characteristics the factory hands to its implementations: the characteristics asked for by the user plus
 * additional information gathered while the parameter is created (e.g. "fieldName").
 */
public class InternalParameterCharacteristics implements ParameterCharacteristics {

    private final ParameterCharacteristics characteristics;

    private final Map<String, Object> additionalInformation = new HashMap<String, Object>();

    /**
     * @param characteristics the characteristics asked for by the user
     */
    public InternalParameterCharacteristics(ParameterCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * @return the additional information, which can be changed
     */
    public Map<String, Object> getAdditionalInformation() {
        return additionalInformation;
    }

    @Override
    public String toString() {
        return characteristics + " " + additionalInformation;
    }
}
