package cern.accsoft.cals.extr.domain.core.filldata;

import cern.accsoft.cals.extr.domain.core.constants.BeamModeValue;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Comparator;
import java.util.stream.StreamSupport;

/**
 * A fill with its beam modes; the end is null while the fill is running.
 */
public class LHCFill implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int fillNumber;
    private final Timestamp startTime;
    private final Timestamp endTime;
    private final BeamModeSet beamModes = new BeamModeSet();

    public LHCFill(int fillNumber, Timestamp startTime, Timestamp endTime) {
        this.fillNumber = fillNumber;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void addBeamMode(BeamMode beamMode) {
        beamModes.addBeamMode(beamMode);
    }

    public int getFillNumber() {
        return fillNumber;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    /**
     * All beam modes, in the order they were added.
     */
    public BeamModeSet getBeamModes() {
        return beamModes;
    }

    /**
     * The occurrences of one beam mode, by start time.
     */
    public BeamModeSet getBeamModes(BeamModeValue value) {
        BeamModeSet result = new BeamModeSet();
        StreamSupport.stream(beamModes.spliterator(), false).filter(bm -> bm.getBeamModeValue() == value)
                .sorted(Comparator.comparing(BeamMode::getStartTime)).forEach(result::addBeamMode);
        return result;
    }
}
