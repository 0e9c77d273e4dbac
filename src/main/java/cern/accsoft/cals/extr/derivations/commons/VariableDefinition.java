package cern.accsoft.cals.extr.derivations.commons;

import cern.accsoft.cals.extr.derivations.lhc.cryo.ConstantInfo;
import cern.accsoft.cals.extr.derivations.lhc.cryo.ConstantSynonym;

import java.util.Set;

/**
 * All information a derivation needs about one derived (virtual) variable: its input variables by synonym and its
 * constants.
 */
public interface VariableDefinition {

    /**
     * @return a Set of all {@link VariableInfo} objects
     */
    Set<VariableInfo> getVariableInfos();

    /**
     * @param synonym the {@link VariableSynonym} to query
     * @return The {@link VariableInfo} for this synonym, null if not found
     */
    VariableInfo getVariableInfo(VariableSynonym synonym);

    /**
     * @param constant the {@link ConstantSynonym} to query
     * @return The {@link ConstantInfo} for this synonym, null if not found
     */
    ConstantInfo getConstantInfo(ConstantSynonym constant);

}
