package cern.accsoft.cals.extr.derivations.lhc.cryo.spi;

import cern.accsoft.cals.extr.derivations.lhc.cryo.ConstantInfo;
import cern.accsoft.cals.extr.derivations.lhc.cryo.ConstantSynonym;

/**
 * A simple implementation of <code>ConstantInfo</code>. This class is immutable.
 */
public class ConstantInfoImpl implements ConstantInfo {

    private final ConstantSynonym constantSynonym;
    private final double value;

    /**
     * create a new ConstantInfoImpl
     * 
     * @param constantSynonym the synonym that is used as key for this constant
     * @param value the value of the constant
     */
    public ConstantInfoImpl(final ConstantSynonym constantSynonym, final double value) {
        this.constantSynonym = constantSynonym;
        this.value = value;
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public ConstantSynonym getConstantSynonym() {
        return constantSynonym;
    }

    /**
     * Hash and equality use the synonym only, so a set holds one constant per synonym.
     */
    @Override
    public int hashCode() {
        return constantSynonym.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        return constantSynonym == ((ConstantInfo) obj).getConstantSynonym();
    }

}
