package cern.accsoft.cals.extr.domain.exceptions;

/**
 * A failure to get or derive data, with a numeric code. Unchecked, because derivation plug-ins
 * throw it from methods that declare nothing.
 */
public class DataAccessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int code;

    public DataAccessException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
