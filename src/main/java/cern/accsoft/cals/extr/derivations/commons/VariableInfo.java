package cern.accsoft.cals.extr.derivations.commons;

/**
 * Pairs a variable name with the synonym the calculation uses to look it up.
 */
public interface VariableInfo {

    /**
     * @return the name of the variable
     */
    String getVariableName();

    /**
     * @return the VariableSynonym of this VariableInfo
     */
    VariableSynonym getVariableSynonym();

}
