package cern.accsoft.cals.extr.domain.core.timeseriesdata;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.util.DateUtils;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One stamped value of a variable. The value getters a type does not have throw
 * NoSuchMethodException.
 */
public abstract class TimeseriesData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Timestamp stamp;

    protected TimeseriesData(Timestamp stamp) {
        this.stamp = stamp;
    }

    public Timestamp getStamp() {
        return stamp;
    }

    public double getDoubleValue() throws NoSuchMethodException {
        throw new NoSuchMethodException(getClass().getSimpleName() + " has no double value");
    }

    public double[] getDoubleValues() throws NoSuchMethodException {
        throw new NoSuchMethodException(getClass().getSimpleName() + " has no double values");
    }

    public long[] getLongValues() throws NoSuchMethodException {
        throw new NoSuchMethodException(getClass().getSimpleName() + " has no long values");
    }

    /**
     * The value as text.
     */
    public abstract String toStringValue() throws NoSuchMethodException;

    /**
     * The same value at another stamp.
     */
    public abstract TimeseriesData alignToTimestamp(Timestamp timestamp) throws NoSuchMethodException;

    /**
     * Prints the stamp and the value to standard output.
     */
    public void print(LoggingTimeZone timezone) {
        String value;
        try {
            value = toStringValue();
        } catch (NoSuchMethodException e) {
            value = "";
        }
        System.out.println("\tTimestamp(" + timezone + "): \"" + DateUtils.getFormattedStamp(getStamp(), timezone)
                + "\" Value: " + value);
    }

    /**
     * Appends the value, several values separated by the delimiter.
     */
    public void appendDelimitedValues(StringBuilder sb, String delimiter) {
        try {
            sb.append(toStringValue());
        } catch (NoSuchMethodException e) {
            // no value to write
        }
    }
}
