package cern.accsoft.cals.extr.derivations.lhc.cryo;

import cern.accsoft.cals.extr.derivations.commons.VariableSynonym;

/**
 * Source variable roles used by cryo derivations. The comment above P4 describes P4.
 */
public enum CryoSynonym implements VariableSynonym {
    QEH, // heat load
    T1, // temperature (heat exchanger low pressure)
    T2, // temperature
    T3, // temperature (heat exchanger low pressure)
    OPERCENT, // percentage of opening for the valve
    P1, // pressure
    P3, // pressure
    // pressure (corresponds to pressure at the bottom of the cell; close to hydrostatic pressure)
    P4;
}
