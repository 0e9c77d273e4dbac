package cern.japc;

/**
 * Failure of a parameter operation; may carry the header of the acquisition it belongs to.
 */
public class ParameterException extends Exception {

    private static final long serialVersionUID = 1L;

    private ValueHeader header;

    public ParameterException(String message) {
        super(message);
    }

    public ParameterException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParameterException(String message, ValueHeader header) {
        super(message);
        this.header = header;
    }

    public boolean hasHeader() {
        return header != null;
    }

    public ValueHeader getHeader() {
        return header;
    }
}
