/*
 * Long vector point that holds the whole array, because the constructor sets no vector indexes, so
 * a vector index and an array position are the same. The single-element readers go through
 * getPositionIndex, which gives -1 outside 0..length-1 and so leads to the shared out-of-bound
 * exception. The BigDecimal and double forms are new arrays.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;

/**
 * A vector of longs; it has no null elements.
 */
public class VectorNumericLongData extends VectorNumericData {

    private static final long serialVersionUID = 1L;

    private final long[] longValues;

    public VectorNumericLongData(Timestamp stamp, long[] longValues) {
        super(stamp);
        this.longValues = longValues;
    }

    @Override
    public BigDecimal[] getVectorNumericValues() {
        return Arrays.stream(longValues).mapToObj(BigDecimal::valueOf).toArray(BigDecimal[]::new);
    }

    @Override
    public double[] getDoubleValues() {
        return Arrays.stream(longValues).asDoubleStream().toArray();
    }

    /**
     * The internal array.
     */
    @Override
    public long[] getLongValues() {
        return longValues;
    }

    @Override
    public double getDoubleValueAtIndex(int index) {
        return getLongValueAtIndex(index);
    }

    @Override
    public long getLongValueAtIndex(int index) {
        // With values {5, 7, 9}, index 1 gives position 1 and the value 7, while index 3 gives -1
        // and throws.
        int position = getPositionIndex(index);
        if (position == -1) {
            throw INDEX_OUT_OF_BOUND_EXCEPTION;
        }
        return longValues[position];
    }

    @Override
    public int getElementCount() {
        return longValues.length;
    }

    @Override
    public String toStringValue(int index) {
        return Long.toString(getLongValueAtIndex(index));
    }

    @Override
    public boolean isNullValue(int index) {
        // Called only for its check, so an index that is not held throws instead of reading as not
        // null.
        getLongValueAtIndex(index);
        return false;
    }

    @Override
    public String toStringValue() {
        return longValues == null ? null : "long array with " + longValues.length + " values";
    }

    /**
     * The values separated by the delimiter.
     */
    @Override
    public void appendDelimitedValues(StringBuilder sb, String delimiter) {
        // The delimiter goes only between values, so {1, 2} with "," appends "1,2"; a null or
        // empty array appends nothing.
        for (int k = 0; longValues != null && k < longValues.length; k++) {
            if (k > 0) {
                sb.append(delimiter);
            }
            sb.append(longValues[k]);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // The cast is reached only after super.equals has checked the class. The inherited
        // hashCode, over stamp and indexes, stays consistent with this equality.
        return super.equals(obj) && Arrays.equals(longValues, ((VectorNumericLongData) obj).longValues);
    }

    @Override
    public TimeseriesData alignToTimestamp(Timestamp timestamp) {
        return new VectorNumericLongData(timestamp, longValues);
    }
}
