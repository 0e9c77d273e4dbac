package cern.accsoft.cals.extr.derivations.lhc.cryo;

/**
 * A constant value, keyed by its ConstantSynonym.
 */
public interface ConstantInfo {

    /**
     * @return the value of this constant
     */
    double getValue();

    /**
     * @return the synonym that is used as key for this constant.
     */
    ConstantSynonym getConstantSynonym();
}
