package cern.accsoft.cals.extr.domain.core.constants;

/**
 * Which derivations correct the data of a variable.
 */
public enum DerivationSelection {
    /** The data as logged; virtual variables are treated as BEST_NOW. */
    RAW,
    /** The highest version valid for the data. */
    BEST_NOW,
    /** The highest version among those created before a given time. */
    BEST_AT_SPECIFIED_TIME,
    /** The versions in the order they became valid. */
    AVAILABLE_AT_TIME_OF_DATA
}
