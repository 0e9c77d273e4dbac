/*
 * Checks double vector data in two forms: a whole vector read by position, and a subset whose
 * values are tied to explicit vector indexes. Index lookup, null detection, equality and printing
 * are each exercised, with both forms used where their behaviour differs.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class VectorNumericDoubleDataTest {

    /**
     * Shared stamp; the equality test also compares against a separate Timestamp with the same
     * millis.
     */
    private static final Timestamp T = new Timestamp(1000);

    /** Whole vectors are read by position, subsets by their vector indexes; other indexes are refused. */
    @Test
    void elementAccessAndSubsetsByIndex() throws Exception {
        VectorNumericDoubleData whole = new VectorNumericDoubleData(T, new double[] { 1.4, 2.6, Double.NaN });
        assertEquals(2.6, whole.getDoubleValueAtIndex(1));
        // The long read of 2.6 gives 3, so the value is rounded rather than truncated.
        assertEquals(3, whole.getLongValueAtIndex(1));
        // A NaN element counts as a null value.
        assertTrue(whole.isNullValue(2));

        // Values 7 and 9 sit at vector indexes 3 and 5.
        VectorNumericDoubleData subset = new VectorNumericDoubleData(T, new double[] { 7, 9 }, new int[] { 3, 5 });
        assertTrue(subset.isSubSet());
        // Vector index 5 maps to position 1, hence 9.
        assertEquals(9, subset.getDoubleValueAtIndex(5));
        // Index 4 is neither 3 nor 5, so it has no position and -1 comes back.
        assertEquals(-1, subset.getPositionIndex(4));
        RuntimeException e = assertThrows(RuntimeException.class, () -> subset.getDoubleValueAtIndex(0));
        // assertSame shows the thrown exception is the one shared constant, not a new instance.
        assertSame(VectorNumericData.INDEX_OUT_OF_BOUND_EXCEPTION, e);
        // A whole vector of three elements has no index 3.
        assertThrows(RuntimeException.class, () -> whole.getDoubleValueAtIndex(3));
    }

    /** Equal when stamp, indexes and values match, NaN matching NaN. */
    @Test
    void equality() {
        VectorNumericDoubleData a = new VectorNumericDoubleData(T, new double[] { 1, Double.NaN });
        assertEquals(a, a.clone());
        // A different Timestamp object with equal millis still matches, and NaN matches NaN.
        assertEquals(a, new VectorNumericDoubleData(new Timestamp(1000), new double[] { 1, Double.NaN }));
        assertNotEquals(a, new VectorNumericDoubleData(T, new double[] { 1, 2 }));
        assertNotEquals(a, new VectorNumericDoubleData(new Timestamp(2000), new double[] { 1, Double.NaN }));
        // The same values with explicit indexes 0 and 2 are unequal to the whole vector, whose
        // indexes are implicit.
        assertNotEquals(a, new VectorNumericDoubleData(T, new double[] { 1, Double.NaN }, new int[] { 0, 2 }));
    }

    /** Values and subset indexes print in braces, an empty vector as {}. */
    @Test
    void printsValuesInBraces() {
        // print writes to System.out, so it is swapped for a buffer and restored in finally even
        // if print throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            new VectorNumericDoubleData(T, new double[] { 7, 9 }, new int[] { 3, 5 }).print(LoggingTimeZone.UTC_TIME);
            new VectorNumericDoubleData(T, new double[0]).print(LoggingTimeZone.UTC_TIME);
        } finally {
            System.setOut(out);
        }
        // \R splits on any line break, so the checks hold whatever separator the platform prints.
        String[] lines = printed.toString().split("\\R");
        assertTrue(lines[0].endsWith("Values: {7.0,9.0} Indexes:{3,5}"), lines[0]);
        assertTrue(lines[1].endsWith("Values: {}"), lines[1]);
    }
}
