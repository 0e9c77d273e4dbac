/*
 * Checks the length and center helpers of DoubleRanges and LongRanges on Guava ranges, including
 * empty and unbounded ones.
 */
package cern.accsoft.commons.util.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.accsoft.commons.util.value.Ranges.DoubleRanges;
import cern.accsoft.commons.util.value.Ranges.LongRanges;

import org.junit.jupiter.api.Test;

import com.google.common.collect.Range;

class RangesTest {

    @Test
    void lengthCenterAndTheirLimits() {
        // Length is upper minus lower whatever the bound types are: 3 - 1 = 2.
        assertEquals(2.0, DoubleRanges.getLength(Range.closedOpen(1.0, 3.0)));
        assertEquals(2.0, DoubleRanges.getCenter(Range.closed(1.0, 3.0)));
        assertEquals(0.0, DoubleRanges.getLength(DoubleRanges.EMPTY_RANGE));
        assertTrue(DoubleRanges.contains(Range.closed(1.0, 3.0), 3.0));
        assertThrows(IllegalArgumentException.class, () -> DoubleRanges.getLength(Range.atLeast(1.0)));
        // The empty range has length 0 but no center.
        assertThrows(IllegalArgumentException.class, () -> DoubleRanges.getCenter(DoubleRanges.EMPTY_RANGE));

        assertEquals(3L, LongRanges.getLength(Range.closed(1L, 4L)));
        // The long center is a double: (1 + 4) / 2 = 2.5.
        assertEquals(2.5, LongRanges.getCenter(Range.closed(1L, 4L)));
        // A range unbounded below has no center.
        assertThrows(IllegalArgumentException.class, () -> LongRanges.getCenter(Range.atMost(4L)));
    }
}
