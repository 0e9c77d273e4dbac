package cern.japc;

/**
 * Thrown when a value can't be converted to the asked type.
 */
public class ValueConversionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ValueConversionException(String message) {
        super(message);
    }

    public ValueConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
