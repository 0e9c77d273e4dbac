package cern.accsoft.cals.extr.derivations.lhc.cryo;

/**
 * An Enum containing synonyms for the variables required for the calculation of the cooling power on the different
 * cooling loops
 */
public enum VariableSynonym {

    /**
     * Each cooling loop definition maps at most one VariableInfo to each of these keys.
     */
    QEH, T1, T2, T3, OPERCENT, P1, P3, P4

}
