package cern.accsoft.cals.extr.derivations.lhc.cryo;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;

import java.util.Map;

/**
 * Supplies a CoolingLoopDefinition by loop name and fills the given maps for a variable. The maps
 * are filled in place rather than returned.
 */
public interface CoolingLoopDefinitionProvider {

    /**
     * @param coolingLoopName the name of the cooling loop
     * @return the CoolingLoopDefinition object for the given coolingLoop
     */
    CoolingLoopDefinition getCoolingLoopDefinition(String coolingLoopName);

    /**
     * takes a map (coolingloop name to variable name) and fills it with the information contained in this provider
     * 
     * @param map a (yet empty) map
     */
    void fillLoop2VariablesMap(Map<String, String> map, Variable variable);

    /**
     * takes a map (coolingloop constant name to value) and fills it with the information contained in this provider
     * 
     * @param map a (yet empty) map
     */
    void fillLoop2ConstantsMap(Map<String, Double> map, Variable variable);

}
