package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Objects;

/**
 * A vector of numbers. A subset holds only some elements of the vector; its indexes give the vector
 * index of each held value.
 */
public abstract class VectorNumericData extends TimeseriesData {

    private static final long serialVersionUID = 1L;

    /**
     * Thrown when a vector index is not held.
     */
    public static final RuntimeException INDEX_OUT_OF_BOUND_EXCEPTION = new IndexOutOfBoundsException(
            "The vector index is not held by this data");

    /**
     * The vector index of each value, or null when the whole vector is held.
     */
    protected int[] indexes;

    protected VectorNumericData(Timestamp stamp) {
        super(stamp);
    }

    protected VectorNumericData(Timestamp stamp, int[] indexes) {
        super(stamp);
        this.indexes = indexes;
    }

    /**
     * The position in the values of a vector index, or -1 if it is not held.
     */
    public int getPositionIndex(int vectorIndex) {
        if (indexes == null) {
            return vectorIndex >= 0 && vectorIndex < getElementCount() ? vectorIndex : -1;
        }
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == vectorIndex) {
                return i;
            }
        }
        return -1;
    }

    public boolean isSubSet() {
        return indexes != null;
    }

    /**
     * The vector index of each value.
     */
    public int[] getVectorNumericIndexes() {
        if (indexes != null) {
            return indexes;
        }
        int[] all = new int[getElementCount()];
        Arrays.setAll(all, i -> i);
        return all;
    }

    /**
     * Same class, stamp and indexes; subclasses compare the values.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        VectorNumericData other = (VectorNumericData) obj;
        return Objects.equals(getStamp(), other.getStamp()) && Arrays.equals(indexes, other.indexes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getStamp(), Arrays.hashCode(indexes));
    }

    public abstract BigDecimal[] getVectorNumericValues();

    @Override
    public abstract double[] getDoubleValues();

    @Override
    public abstract long[] getLongValues();

    public abstract double getDoubleValueAtIndex(int index);

    public abstract long getLongValueAtIndex(int index);

    public abstract int getElementCount();

    public abstract String toStringValue(int index);

    public abstract boolean isNullValue(int index) throws NoSuchMethodException;
}
