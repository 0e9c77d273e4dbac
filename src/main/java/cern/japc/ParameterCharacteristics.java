package cern.japc;

/**
 * Characteristics asked for when a parameter is created.
 */
public interface ParameterCharacteristics {
}
