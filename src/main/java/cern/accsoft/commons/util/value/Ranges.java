package cern.accsoft.commons.util.value;

import com.google.common.collect.Range;

/**
 * This class provides static helper methods for the {@link Range} class.
 * 
 */
public class Ranges {

    /**
     * Helpers for Range<Double>. Open or closed ends change containment only, never length or
     * center.
     */
    public static class DoubleRanges {
        /** The empty range. It actually is (0.0; 0.0] */
        public static final Range<Double> EMPTY_RANGE = Range.openClosed(0.0, 0.0);

        /** Returns whether or not the given value is contained in the given range. */
        public static boolean contains(Range<Double> doubleRange, double value) {
            return doubleRange.contains(value);
        }

        /**
         * Returns the length of this range. This is the distance between {@link Range#upperEndpoint()} and
         * {@link Range#lowerEndpoint()}.
         * 
         * @throws IllegalArgumentException
         * 
         *             <p>
         *             If this range is {@linkplain Range#hasLowerBound unbounded below} or
         *             {@linkplain Range#hasUpperBound unbounded above}.
         */
        public static double getLength(Range<Double> doubleRange) {
            // Guava only builds empty ranges with equal endpoints, such as (0.0; 0.0], so they
            // report 0.0 here rather than being rejected.
            if (doubleRange.isEmpty()) {
                return 0.0;
            } else if (doubleRange.hasLowerBound() && doubleRange.hasUpperBound()) {
                // [1.0; 3.0), (1.0; 3.0] and [1.0; 3.0] all give 2.0.
                return doubleRange.upperEndpoint() - doubleRange.lowerEndpoint();
            } else {
                throw new IllegalArgumentException(doubleRange.toString() + " has infinite length");
            }
        }

        /**
         * Returns the center of this range. This is the middle of the distance between {@link Range#upperEndpoint()}
         * and {@link Range#lowerEndpoint()}.
         * 
         * @throws IllegalArgumentException
         * 
         *             <p>
         *             If this range is either empty or {@linkplain Range#hasLowerBound unbounded below} or
         *             {@linkplain Range#hasUpperBound unbounded above}.
         */
        public static double getCenter(Range<Double> doubleRange) {
            // Unlike getLength, an empty range is rejected here instead of being given a value.
            if (doubleRange.isEmpty() || !doubleRange.hasLowerBound() || !doubleRange.hasUpperBound()) {
                throw new IllegalArgumentException(doubleRange.toString() + " has no center");
            } else {
                // For example, [2.0; 6.0] gives 4.0.
                return (doubleRange.upperEndpoint() + doubleRange.lowerEndpoint()) / 2.0;
            }
        }
    }

    /**
     * Same rules as DoubleRanges. Length stays a long, but the center is a double, so an odd sum
     * keeps its half.
     */
    public static class LongRanges {
        /** Returns whether or not the given value is contained in the given range. */
        public static boolean contains(Range<Long> longRange, long value) {
            return longRange.contains(value);
        }

        /**
         * Returns the length of this range. This is the distance between {@link Range#upperEndpoint()} and
         * {@link Range#lowerEndpoint()}.
         * 
         * @throws IllegalArgumentException
         * 
         *             <p>
         *             If this range is {@linkplain Range#hasLowerBound unbounded below} or
         *             {@linkplain Range#hasUpperBound unbounded above}.
         */
        public static long getLength(Range<Long> longRange) {
            if (longRange.isEmpty()) {
                return 0L;
            } else if (longRange.hasLowerBound() && longRange.hasUpperBound()) {
                // Ends are ignored here as well: [2; 5) gives 3.
                return longRange.upperEndpoint() - longRange.lowerEndpoint();
            } else {
                throw new IllegalArgumentException(longRange.toString() + " has infinite length");
            }
        }

        /**
         * Returns the center of this range. This is the middle of the distance between {@link Range#upperEndpoint()}
         * and {@link Range#lowerEndpoint()}.
         * 
         * @throws IllegalArgumentException
         * 
         *             <p>
         *             If this range is either empty or {@linkplain Range#hasLowerBound unbounded below} or
         *             {@linkplain Range#hasUpperBound unbounded above}.
         */
        public static double getCenter(Range<Long> longRange) {
            if (longRange.isEmpty() || !longRange.hasLowerBound() || !longRange.hasUpperBound()) {
                throw new IllegalArgumentException(longRange.toString() + " has no center");
            } else {
                // The sum is a long, and dividing by 2.0 makes the result a double, so [1; 4]
                // gives 2.5, not 2.
                return (longRange.upperEndpoint() + longRange.lowerEndpoint()) / 2.0;
            }
        }
    }
}
