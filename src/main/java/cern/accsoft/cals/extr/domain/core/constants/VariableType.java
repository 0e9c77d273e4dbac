package cern.accsoft.cals.extr.domain.core.constants;

/**
 * Whether a variable is logged as it is or derived from other variables.
 */
public enum VariableType {
    REAL, VIRTUAL
}
