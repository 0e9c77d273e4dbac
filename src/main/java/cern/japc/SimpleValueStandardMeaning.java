package cern.japc;

/**
 * Standard meaning of a simple value.
 */
public enum SimpleValueStandardMeaning {
    UNDEFINED, NONE
}
