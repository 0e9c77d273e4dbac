package cern.accsoft.cals.extr.domain.core.constants;

/**
 * The kind of data a variable logs.
 */
public enum VariableDataType {
    NUMERIC, NUMERIC_STATUS, VECTOR_NUMERIC, TEXTUAL, FUNDAMENTAL
}
