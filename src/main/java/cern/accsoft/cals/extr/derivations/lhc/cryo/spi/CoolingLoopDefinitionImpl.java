/*
 * Holds one cooling loop's variable and constant descriptions, each indexed by its synonym, along
 * with the loop name. The constructor builds both indexes once. After that, lookups only read the
 * maps and the set getters hand out fresh copies, so no public method changes the stored state.
 */
package cern.accsoft.cals.extr.derivations.lhc.cryo.spi;

import cern.accsoft.cals.extr.derivations.lhc.cryo.ConstantInfo;
import cern.accsoft.cals.extr.derivations.lhc.cryo.ConstantSynonym;
import cern.accsoft.cals.extr.derivations.lhc.cryo.CoolingLoopDefinition;
import cern.accsoft.cals.extr.derivations.lhc.cryo.VariableInfo;
import cern.accsoft.cals.extr.derivations.lhc.cryo.VariableSynonym;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A simple implementation of CoolingLoopDefinition. This class is immutable (except from object instantiation).
 */
public class CoolingLoopDefinitionImpl implements CoolingLoopDefinition {

    private Map<VariableSynonym, VariableInfo> variableInfos = new LinkedHashMap<VariableSynonym, VariableInfo>();
    private Map<ConstantSynonym, ConstantInfo> constantInfos;
    private String coolingLoopName;

    /**
     * create a new CoolingLoopDefinitionImpl
     * 
     * @param coolingLoopName the name of the coolingloop of this definition object
     * @param variables the {@link VariableInfo} objects that describe this coolingloop's variables
     * @param constants the {@link ConstantInfo} objects that describe this coolingloop's constants
     */
    public CoolingLoopDefinitionImpl(final String coolingLoopName, final Collection<VariableInfo> variables,
                                     final Collection<ConstantInfo> constants) {
        // A null collection leaves the map empty, so every later lookup returns null and
        // getVariableInfos returns an empty set.
        if (variables != null) {
            for (VariableInfo variableInfo : variables) {
                // Entries are keyed by synonym, so a later entry with the same synonym replaces an
                // earlier one; two T1 entries leave only the second.
                variableInfos.put(variableInfo.getVariableSynonym(), variableInfo);
            }
        }

        // Constants follow the same rules as variables: null gives an empty map and a repeated
        // synonym keeps the last entry.
        constantInfos = new LinkedHashMap<ConstantSynonym, ConstantInfo>();
        if (constants != null) {
            for (ConstantInfo constantInfo : constants) {
                constantInfos.put(constantInfo.getConstantSynonym(), constantInfo);
            }
        }

        // The name is stored as given, with no null or empty check.
        this.coolingLoopName = coolingLoopName;
    }

    /**
     * @see cern.accsoft.cals.extr.derivations.lhc.cryo.CoolingLoopDefinition#getVariableInfos()
     */
    @Override
    public Set<VariableInfo> getVariableInfos() {
        // Each call builds a new HashSet, so callers may change it without touching this
        // definition; the LinkedHashMap's insertion order is not kept.
        return new HashSet<VariableInfo>(variableInfos.values());
    }

    /**
     * @see cern.accsoft.cals.extr.derivations.lhc.cryo.CoolingLoopDefinition#getConstantInfos()
     */
    @Override
    public Set<ConstantInfo> getConstantInfos() {
        return new HashSet<ConstantInfo>(constantInfos.values());
    }

    /**
     * @see cern.accsoft.cals.extr.derivations.lhc.cryo.CoolingLoopDefinition#getCoolingLoopName()
     */
    @Override
    public String getCoolingLoopName() {
        return coolingLoopName;
    }

    /**
     * @see cern.accsoft.cals.extr.derivations.lhc.cryo.CoolingLoopDefinition#getVariableInfo(cern.accsoft.cals.extr.derivations.lhc.cryo.VariableSynonym)
     */
    @Override
    public VariableInfo getVariableInfo(final VariableSynonym variableSynonym) {
        // Returns null for a synonym that was not supplied, and also for a null argument.
        return variableInfos.get(variableSynonym);
    }

    /**
     * @see cern.accsoft.cals.extr.derivations.lhc.cryo.CoolingLoopDefinition#getConstantInfo(cern.accsoft.cals.extr.derivations.lhc.cryo.ConstantSynonym)
     */
    @Override
    public ConstantInfo getConstantInfo(ConstantSynonym constant) {
        return constantInfos.get(constant);
    }

}
