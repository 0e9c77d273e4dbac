package cern.japc.factory;

/**
 * Thrown when the class of a parameter factory (or of another provider named by a system property) cannot be found
 * or created.
 */
public class FactoryConfigurationError extends Error {

    private static final long serialVersionUID = 1L;

    public FactoryConfigurationError(String message) {
        super(message);
    }

    /**
     * @param message the error message
     * @param cause the exception that made the creation fail; may be <code>null</code>
     */
    public FactoryConfigurationError(String message, Exception cause) {
        super(message, cause);
    }
}
