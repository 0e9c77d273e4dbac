/*
 * Scalar long point with no null value; the double form widens the long, and aligning copies the
 * value under a new stamp.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;

import java.sql.Timestamp;

/**
 * A long; it has no null value.
 */
public class NumericLongData extends NumericData {

    private static final long serialVersionUID = 1L;

    private final long value;

    public NumericLongData(Timestamp stamp, long value) {
        super(stamp);
        this.value = value;
    }

    @Override
    public double getDoubleValue() {
        // Widening rounds longs beyond 2^53, so 9007199254740993 comes back as 9007199254740992.
        return value;
    }

    @Override
    public long getLongValue() {
        return value;
    }

    @Override
    public boolean isNullValue() {
        // Every long counts as a real value.
        return false;
    }

    @Override
    public String toStringValue() {
        return Long.toString(value);
    }

    @Override
    public TimeseriesData alignToTimestamp(Timestamp timestamp) {
        return new NumericLongData(timestamp, value);
    }
}
