package cern.accsoft.cals.extr.derivations.commons;

/**
 * Marker for the enums of input roles a derivation reads (for example the cryo and beam-screen synonyms).
 */
public interface VariableSynonym {
}
