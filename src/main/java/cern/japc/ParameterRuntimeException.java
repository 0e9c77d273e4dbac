package cern.japc;

/**
 * Unchecked failure of a parameter operation.
 */
public class ParameterRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ParameterRuntimeException(String message) {
        super(message);
    }
}
