/*
 * Scalar double point in which NaN marks a null value. The long and text forms go through
 * NumericUtils, and aligning copies the value under a new stamp.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.util.NumericUtils;

import java.sql.Timestamp;

/**
 * A double; NaN is the null value.
 */
public class NumericDoubleData extends NumericData {

    private static final long serialVersionUID = 1L;

    private final double value;

    public NumericDoubleData(Timestamp stamp, double value) {
        super(stamp);
        this.value = value;
    }

    @Override
    public double getDoubleValue() {
        return value;
    }

    @Override
    public long getLongValue() {
        // Rounds to the nearest long, so 2.5 gives 3, -2.5 gives -2 and NaN gives 0.
        return NumericUtils.convertDoubleToLongSafely(value);
    }

    @Override
    public boolean isNullValue() {
        return Double.isNaN(value);
    }

    @Override
    public String toStringValue() {
        // NaN gives the empty string, not "NaN".
        return NumericUtils.convertDoubleToStringEfficiently(value);
    }

    @Override
    public TimeseriesData alignToTimestamp(Timestamp timestamp) {
        return new NumericDoubleData(timestamp, value);
    }
}
