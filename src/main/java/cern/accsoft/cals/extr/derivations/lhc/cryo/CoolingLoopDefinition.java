package cern.accsoft.cals.extr.derivations.lhc.cryo;

import java.util.Set;

/**
 * An interface providing all information that is necessary for the algorithm to calculate the cooling power of a
 * specific cooling loop
 */
public interface CoolingLoopDefinition {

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
     * @return a Set of all {@link ConstantInfo} objects
     */
    Set<ConstantInfo> getConstantInfos();

    /**
     * @param constant the {@link ConstantSynonym} to query
     * @return The {@link ConstantInfo} for this synonym, null if not found
     */
    ConstantInfo getConstantInfo(ConstantSynonym constant);

    /**
     * @return the name of the cooling loop
     */
    String getCoolingLoopName();

}
