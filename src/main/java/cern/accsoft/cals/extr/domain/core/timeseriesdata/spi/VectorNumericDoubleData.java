/*
 * Holds one timestamped vector of doubles, optionally with an index array from the parent, and
 * serves its elements as doubles, longs, BigDecimals or text. The index-based getters turn a
 * caller index into an array position through the parent's getPositionIndex. NaN is read as a
 * missing element in the BigDecimal, null-check and first delimited value paths. The constructors
 * and alignToTimestamp keep the arrays they are given; only clone copies them.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.util.DateUtils;
import cern.accsoft.cals.extr.domain.util.NumericUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;

public class VectorNumericDoubleData extends VectorNumericData {

    private static final long serialVersionUID = -3331196909533863502L;

    /**
     * The constructors store the caller's array reference, so later changes to that array show
     * through here.
     */
    private double[] doubleValues = null;

    public VectorNumericDoubleData(Timestamp stamp, double[] doubleValues) {
        super(stamp);
        this.doubleValues = doubleValues;
    }

    /**
     * The index array goes to the parent constructor; clone and print use it only when isSubSet is
     * true.
     */
    public VectorNumericDoubleData(Timestamp stamp, double[] doubleValues, int[] indexes) {
        super(stamp, indexes);
        this.doubleValues = doubleValues;
    }

    @Override
    @Deprecated
    public BigDecimal[] getVectorNumericValues() {
        // NaN elements become null, and every other element is converted exactly by new
        // BigDecimal(double), so 0.1 becomes its full binary expansion rather than 0.1.
        BigDecimal[] bigDecimalValues = new BigDecimal[doubleValues.length];
        for (int i = 0; i < doubleValues.length; i++) {
            bigDecimalValues[i] = !Double.isNaN(doubleValues[i]) ? new BigDecimal(doubleValues[i]) : null;
        }
        return bigDecimalValues;
    }

    @Override
    public double[] getDoubleValues() {
        // Returns the internal array itself, so a caller that writes into it changes this object.
        return this.doubleValues;
    }

    @Override
    public long[] getLongValues() {
        long[] longValues = new long[doubleValues.length];
        for (int i = 0; i < doubleValues.length; i++) {
            // The result has one long per stored element, each produced by
            // NumericUtils.convertDoubleToLongSafely.
            longValues[i] = NumericUtils.convertDoubleToLongSafely(doubleValues[i]);
        }
        return longValues;
    }

    @Override
    public double getDoubleValueAtIndex(int index) {
        // A position of -1 means the index has no element here, and the shared
        // INDEX_OUT_OF_BOUND_EXCEPTION is thrown.
        int position = getPositionIndex(index);
        if (position != -1) {
            return doubleValues[position];
        } else {
            throw INDEX_OUT_OF_BOUND_EXCEPTION;
        }
    }

    @Override
    public long getLongValueAtIndex(int index) {
        int position = getPositionIndex(index);
        if (position != -1) {
            return NumericUtils.convertDoubleToLongSafely(doubleValues[position]);
        } else {
            throw INDEX_OUT_OF_BOUND_EXCEPTION;
        }
    }

    @Override
    public TimeseriesData clone() {
        // The timestamp and arrays are copied, so the clone does not share them with this object;
        // the subset branch also copies indexes.
        if (isSubSet()) {
            return new VectorNumericDoubleData(new Timestamp(getStamp().getTime()), Arrays.copyOf(doubleValues,
                    doubleValues.length), Arrays.copyOf(indexes, indexes.length));
        } else {
            return new VectorNumericDoubleData(new Timestamp(getStamp().getTime()), Arrays.copyOf(doubleValues,
                    doubleValues.length));
        }
    }

    @Override
    public boolean equals(Object obj) {
        VectorNumericDoubleData vn = null;

        // The instanceof test also rejects null, and the parent's equals must pass before the
        // elements are compared pair by pair with NumericUtils.areEqual.
        if (!(obj instanceof VectorNumericDoubleData)) {
            return false;
        }
        if (super.equals(obj)) {
            vn = (VectorNumericDoubleData) obj;
            if (vn.doubleValues.length != doubleValues.length) {
                return false;
            }
            for (int i = 0; i < vn.doubleValues.length; i++) {
                if (!NumericUtils.areEqual(doubleValues[i], vn.doubleValues[i])) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * @inheritDoc
     * @todo use a StringBuilder or IO streams.
     */
    @Override
    public void print(LoggingTimeZone timezone) {
        StringBuffer vs = new StringBuffer("{");
        // Separators go only between elements, with the brace added after the last one, e.g.
        // {1.0,2.0}; no elements give {}.
        for (int i = 0; i < getDoubleValues().length; i++) {
            vs.append((i > 0 ? "," : "") + NumericUtils.convertDoubleToStringEfficiently(getDoubleValues()[i]));
        }
        vs.append("}");
        // Indexes are printed only for a subset, after the values.
        if (isSubSet()) {
            StringBuffer idx = new StringBuffer("{");
            for (int i = 0; i < getVectorNumericIndexes().length; i++) {
                idx.append((i > 0 ? "," : "") + getVectorNumericIndexes()[i]);
            }
            idx.append("}");
            System.out.println("\tTimestamp(" + timezone + "): \"" + DateUtils.getFormattedStamp(getStamp(), timezone)
                    + "\" Values: " + vs + " Indexes:" + idx);
        } else {
            System.out.println("\tTimestamp(" + timezone + "): \"" + DateUtils.getFormattedStamp(getStamp(), timezone)
                    + "\" Values: " + vs);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void appendDelimitedValues(StringBuilder sb, String delimiter) {
        // The first element goes out without a delimiter and becomes an empty field when NaN, null
        // or absent, while later elements go through NumericUtils, so {NaN, 2.0} with ";" writes
        // "" then ";" then the NumericUtils text of 2.0.
        sb.append((doubleValues != null && doubleValues.length > 0 && !Double.isNaN(doubleValues[0])) ? doubleValues[0] : ""); // writes
                                                                                                            // the
                                                                                                            // first
                                                                                                            // value
                                                                                                            // of
                                                                                                            // the
                                                                                                            // array
        for (int k = 1; doubleValues != null && k < doubleValues.length; k++) {
            sb.append(delimiter);
            sb.append(NumericUtils.convertDoubleToStringEfficiently(doubleValues[k]));
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getElementCount() {
        // Throws NullPointerException when no array was given, unlike toStringValue(), which
        // returns null.
        return doubleValues.length;
    }

    @Override
    public String toStringValue(int index) {
        return NumericUtils.convertDoubleToStringEfficiently(getDoubleValueAtIndex(index));
    }

    @Override
    public boolean isNullValue(int index) throws NoSuchMethodException {
        // An index that has no element here throws from getDoubleValueAtIndex rather than
        // reporting a null value.
        return Double.isNaN(getDoubleValueAtIndex(index));
    }

    /*
     * Returns a short description with the number of values in the array, or null if there is no array.
     */
    @Override
    public String toStringValue() throws NoSuchMethodException {
        if (doubleValues != null) {
            return "double array with " + doubleValues.length + " values";
        } else {
            return null;
        }
    }

    @Override
    public TimeseriesData alignToTimestamp(Timestamp timestamp) throws NoSuchMethodException {
        // The new object shares this one's value and index arrays, and only the timestamp differs.
        return new VectorNumericDoubleData(timestamp, doubleValues, indexes);
    }

}
