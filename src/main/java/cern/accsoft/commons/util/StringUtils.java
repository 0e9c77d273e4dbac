package cern.accsoft.commons.util;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Gives a non null string of the given length: a longer string is cut, a shorter one is padded with blanks at the
     * end if length is positive, at the start if it is negative. Null counts as the empty string.
     */
    public static String setStringLength(String s, int length) {
        String str = (s == null) ? "" : s;
        int abs = Math.abs(length);
        if (str.length() == length) {
            return str;
        }
        if (str.length() > abs) {
            return str.substring(0, abs);
        }
        String blanks = " ".repeat(abs - str.length());
        return length > 0 ? str + blanks : blanks + str;
    }
}
