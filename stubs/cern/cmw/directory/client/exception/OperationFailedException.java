// Stand-in for the directory service client (CMW directory): the exception it throws when a change is refused.
package cern.cmw.directory.client.exception;

/**
 * The directory refused a change, such as a binding without a name or location.
 */
public class OperationFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public OperationFailedException(String message) {
        super(message);
    }
}
