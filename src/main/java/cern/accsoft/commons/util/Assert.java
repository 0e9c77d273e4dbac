/*
 * Argument checks built on isTrue: notNull and hasText reduce their condition to a boolean and let
 * isTrue throw IllegalArgumentException with the caller's message.
 */
package cern.accsoft.commons.util;

/**
 * Argument checks that throw {@link IllegalArgumentException} with the given message.
 */
public final class Assert {

    private Assert() {
    }

    public static void notNull(Object object, String message) {
        isTrue(object != null, message);
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void hasText(String text, String message) {
        // Text of only blanks, such as "  ", fails like null does.
        isTrue(text != null && !text.trim().isEmpty(), message);
    }
}
