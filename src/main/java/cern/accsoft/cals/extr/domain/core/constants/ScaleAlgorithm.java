package cern.accsoft.cals.extr.domain.core.constants;

/**
 * How the samples of one fixed interval become one value.
 */
public enum ScaleAlgorithm {
    REPEAT, SUM, AVG, INTERPOLATE, MAX, MIN, COUNT
}
