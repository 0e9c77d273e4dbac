package cern.accsoft.cals.extr.derivations.commons;

import cern.accsoft.cals.extr.derivations.lhc.cryo.ConstantInfo;
import cern.accsoft.cals.extr.derivations.lhc.cryo.ConstantSynonym;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A simple implementation of VariableDefinition. This class is immutable (except from object instantiation).
 */
public class VariableDefinitionImpl implements VariableDefinition {

    private final Map<VariableSynonym, VariableInfo> variableInfos = new LinkedHashMap<VariableSynonym, VariableInfo>();
    private final Map<ConstantSynonym, ConstantInfo> constantInfos = new LinkedHashMap<ConstantSynonym, ConstantInfo>();
    private final String variableName;

    /**
     * create a new VariableDefinitionImpl
     * 
     * @param variableName the name of the derived variable of this definition object
     * @param variables the {@link VariableInfo} objects that describe its input variables
     * @param constants the {@link ConstantInfo} objects that describe its constants, or null for none
     */
    public VariableDefinitionImpl(final String variableName, final Collection<VariableInfo> variables,
                                  final Collection<ConstantInfo> constants) {
        // A null collection gives an empty map; for duplicate synonyms the last entry wins.
        if (variables != null) {
            for (VariableInfo variableInfo : variables) {
                variableInfos.put(variableInfo.getVariableSynonym(), variableInfo);
            }
        }
        if (constants != null) {
            for (ConstantInfo constantInfo : constants) {
                constantInfos.put(constantInfo.getConstantSynonym(), constantInfo);
            }
        }
        this.variableName = variableName;
    }

    @Override
    public Set<VariableInfo> getVariableInfos() {
        // A fresh copy on each call, so changes to the set do not reach this definition.
        return new HashSet<VariableInfo>(variableInfos.values());
    }

    @Override
    public VariableInfo getVariableInfo(final VariableSynonym variableSynonym) {
        return variableInfos.get(variableSynonym);
    }

    @Override
    public ConstantInfo getConstantInfo(ConstantSynonym constant) {
        return constantInfos.get(constant);
    }

    @Override
    public String toString() {
        return "[variableName=" + variableName + ", variables=" + variableInfos.values() + ", constants="
                + constantInfos.keySet() + "]";
    }

}
