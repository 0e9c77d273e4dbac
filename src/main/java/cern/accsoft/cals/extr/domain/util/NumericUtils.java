package cern.accsoft.cals.extr.domain.util;

/**
 * Conversions and comparisons of numeric values, where NaN stands for a null value.
 */
public final class NumericUtils {

    /**
     * Relative tolerance of {@link #areEqual(double, double)}.
     */
    private static final double TOLERANCE = 1e-12;

    private NumericUtils() {
    }

    /**
     * Rounds to the nearest long; NaN (a null value) gives 0.
     */
    public static long convertDoubleToLongSafely(double value) {
        return Double.isNaN(value) ? 0L : Math.round(value);
    }

    /**
     * Two NaN are equal; otherwise the values may differ by the relative tolerance.
     */
    public static boolean areEqual(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return Double.isNaN(a) && Double.isNaN(b);
        }
        return a == b || Math.abs(a - b) <= TOLERANCE * Math.max(Math.abs(a), Math.abs(b));
    }

    /**
     * NaN (a null value) gives the empty string.
     */
    public static String convertDoubleToStringEfficiently(double value) {
        return Double.isNaN(value) ? "" : Double.toString(value);
    }
}
