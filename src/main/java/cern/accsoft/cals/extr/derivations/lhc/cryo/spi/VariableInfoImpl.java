/*
 * Pairs a variable name with its synonym and rejects missing values at construction. Equality and
 * hashing use only the synonym, matching how CoolingLoopDefinitionImpl keys its entries. Two
 * instances that name different variables under one synonym therefore count as one.
 */
package cern.accsoft.cals.extr.derivations.lhc.cryo.spi;

import cern.accsoft.cals.extr.derivations.lhc.cryo.VariableInfo;
import cern.accsoft.cals.extr.derivations.lhc.cryo.VariableSynonym;

/**
 * A simple implementation of <code>VariableInfo</code>. This class is immutable.
 */
public class VariableInfoImpl implements VariableInfo {

    private final String variableName;
    private final VariableSynonym variableSynonym;

    /**
     * create a new VariableInfoImpl
     * 
     * @param variableName the name of the variable
     * @param variableSynonym the synonym to use for that variable
     */
    public VariableInfoImpl(final String variableName, final VariableSynonym variableSynonym) {
        // A null or zero-length name is rejected before any field is set, but a name made only of
        // spaces passes.
        if (variableName == null || variableName.length() == 0) {
            throw new IllegalArgumentException("Variable name must not be empty");
        }
        if (variableSynonym == null) {
            throw new IllegalArgumentException("Variable synonym must not be null");
        }

        this.variableName = variableName;
        this.variableSynonym = variableSynonym;
    }

    /**
     * @see cern.accsoft.cals.extr.derivations.lhc.cryo.VariableInfo#getVariableName()
     */
    @Override
    public String getVariableName() {
        return variableName;
    }

    /**
     * @see cern.accsoft.cals.extr.derivations.lhc.cryo.VariableInfo#getVariableSynonym()
     */
    @Override
    public VariableSynonym getVariableSynonym() {
        return variableSynonym;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes only the synonym, which keeps it consistent with equals, since equals ignores the
        // name.
        return this.variableSynonym.hashCode();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a
        // VariableInfoImpl, even with the same synonym.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final VariableInfo other = (VariableInfo) obj;
        // Names are not compared, so ("x", T1) equals ("y", T1).
        return this.variableSynonym.equals(other.getVariableSynonym());
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "[variableSynonym=" + this.variableSynonym + ", variableName=" + this.variableName + "]";
    }

}
