package cern.accsoft.cals.extr.domain.core.filldata;

import cern.accsoft.cals.extr.domain.core.constants.BeamModeValue;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One occurrence of a beam mode in a fill; the end is null while the mode lasts.
 */
public class BeamMode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final BeamModeValue beamModeValue;
    private final Timestamp startTime;
    private final Timestamp endTime;

    public BeamMode(BeamModeValue beamModeValue, Timestamp startTime, Timestamp endTime) {
        this.beamModeValue = beamModeValue;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public BeamModeValue getBeamModeValue() {
        return beamModeValue;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }
}
