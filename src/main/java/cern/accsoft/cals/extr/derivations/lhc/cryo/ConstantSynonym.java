package cern.accsoft.cals.extr.derivations.lhc.cryo;

/**
 * Keys for cryoloop constants. Lower-case names are distinct keys, not mistakes.
 */
public enum ConstantSynonym {
    QS, // heat load to static phase of the cryoloop
    R, // helium enthalpy increase for 1W
    KVMAX, // max. opening coefficient for the control valve
    D, // distance
    S, // surface area
    r, // density
    nc, // number of cells in the cryoloop
    L
    // discharge from cold valve box to the by pass valve box
}
