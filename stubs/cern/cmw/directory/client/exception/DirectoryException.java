// Stand-in for the directory service client (CMW directory): the exception it throws when a look-up fails.
package cern.cmw.directory.client.exception;

/**
 * A directory look-up failed or found no answer.
 */
public class DirectoryException extends Exception {
    private static final long serialVersionUID = 1L;

    public DirectoryException(String message) {
        super(message);
    }

    public DirectoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
