package cern.accsoft.cals.extr.derivations.commons;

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
        if (variableName == null || variableName.length() == 0) {
            throw new IllegalArgumentException("Variable name must not be empty");
        }
        if (variableSynonym == null) {
            throw new IllegalArgumentException("Variable synonym must not be null");
        }

        this.variableName = variableName;
        this.variableSynonym = variableSynonym;
    }

    @Override
    public String getVariableName() {
        return variableName;
    }

    @Override
    public VariableSynonym getVariableSynonym() {
        return variableSynonym;
    }

    /**
     * Hash and equality use the synonym only, so a definition's set holds one info per synonym.
     */
    @Override
    public int hashCode() {
        return this.variableSynonym.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        return this.variableSynonym.equals(((VariableInfo) obj).getVariableSynonym());
    }

    @Override
    public String toString() {
        return "[variableSynonym=" + this.variableSynonym + ", variableName=" + this.variableName + "]";
    }

}
