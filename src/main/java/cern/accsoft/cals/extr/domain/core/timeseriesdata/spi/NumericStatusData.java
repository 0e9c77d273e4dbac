/*
 * Double point that also carries a status text. The status survives aligning and follows the value
 * in both text forms, while the null and long handling comes from NumericDoubleData.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.util.NumericUtils;

import java.sql.Timestamp;

/**
 * A double with a status text.
 */
public class NumericStatusData extends NumericDoubleData {

    private static final long serialVersionUID = 1L;

    private final String status;

    public NumericStatusData(Timestamp stamp, double value, String status) {
        super(stamp, value);
        this.status = status;
    }

    public String getNumericStatus() {
        return status;
    }

    @Override
    public String toStringValue() {
        // A NaN value gives the empty string, so the text then starts with the space before the
        // status.
        return super.toStringValue() + " " + status;
    }

    /**
     * The value and the status, separated by the delimiter.
     */
    @Override
    public void appendDelimitedValues(StringBuilder sb, String delimiter) {
        // Value 1.5, delimiter ";" and status "OK" append "1.5;OK".
        sb.append(NumericUtils.convertDoubleToStringEfficiently(getDoubleValue())).append(delimiter).append(status);
    }

    @Override
    public TimeseriesData alignToTimestamp(Timestamp timestamp) {
        // Builds a NumericStatusData so the status is kept; the inherited copy would drop it.
        return new NumericStatusData(timestamp, getDoubleValue(), status);
    }
}
