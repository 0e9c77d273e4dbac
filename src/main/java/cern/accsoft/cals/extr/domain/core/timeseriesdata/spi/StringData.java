/*
 * Text point whose value is both the varchar value and the string value; aligning copies the text
 * under a new stamp.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;

import java.sql.Timestamp;

/**
 * A text value.
 */
public class StringData extends TimeseriesData {

    private static final long serialVersionUID = 1L;

    private final String value;

    public StringData(Timestamp stamp, String value) {
        super(stamp);
        this.value = value;
    }

    public String getVarcharValue() {
        return value;
    }

    @Override
    public String toStringValue() {
        // Returns the text as stored, null included.
        return value;
    }

    @Override
    public TimeseriesData alignToTimestamp(Timestamp timestamp) {
        return new StringData(timestamp, value);
    }
}
