package cern.accsoft.cals.extr.derivations.commons;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;

import java.util.Map;
import java.util.function.Function;

/**
 * Supplies the definition of a derived (virtual) variable, built from the synonym and constant maps the derivation
 * receives for it. The maps are read, not changed.
 */
public interface VirtualVariablesDefinitionProvider {

    /**
     * @param variableName the name of the derived variable
     * @return its definition, or null when no synonyms were given for that name
     */
    VariableDefinition getVariableDefinition(String variableName);

    /**
     * Stores the variables of the given map (synonym name to variable name) under the variable's name.
     * 
     * @param function turns a synonym name into its {@link VariableSynonym}
     */
    void fillSynonymsMap(Map<String, String> synonyms2Variables, Variable variable,
            Function<String, VariableSynonym> function);

    /**
     * Stores the constants of the given map (constant name to value) under the variable's name.
     */
    void fillConstantsMap(Map<String, Double> derivationConstants, Variable variable);

}
