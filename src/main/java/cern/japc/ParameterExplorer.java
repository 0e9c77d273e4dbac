package cern.japc;

/**
 * Explores the available parameters.
 */
public interface ParameterExplorer {
}
