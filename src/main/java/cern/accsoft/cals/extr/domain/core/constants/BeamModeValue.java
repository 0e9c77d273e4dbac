package cern.accsoft.cals.extr.domain.core.constants;

/**
 * The beam modes of a collider fill.
 */
public enum BeamModeValue {
    NOMODE, SETUP, INJPROB, INJSETUP, INJPHYS, PRERAMP, RAMP, FLATTOP, SQUEEZE, ADJUST, STABLE, UNSTABLE,
    BEAMDUMP, RAMPDOWN, RECOVERY, INJDUMP, CIRCDUMP, ABORT, CYCLING, WBDUMP, NOBEAM
}
