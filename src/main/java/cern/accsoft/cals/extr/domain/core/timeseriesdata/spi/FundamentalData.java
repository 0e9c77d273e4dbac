/*
 * One machine cycle of a fundamental variable, made of a stamp and a beam destination. The
 * destination is also the string value.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;

import java.sql.Timestamp;

/**
 * A machine cycle of a fundamental variable, with the destination of its beam.
 */
public class FundamentalData extends TimeseriesData {

    private static final long serialVersionUID = 1L;

    private final String destination;

    public FundamentalData(Timestamp stamp, String destination) {
        super(stamp);
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }

    @Override
    public String toStringValue() {
        return destination;
    }

    @Override
    public TimeseriesData alignToTimestamp(Timestamp timestamp) {
        // Only the stamp changes; the destination is copied into the new point.
        return new FundamentalData(timestamp, destination);
    }
}
