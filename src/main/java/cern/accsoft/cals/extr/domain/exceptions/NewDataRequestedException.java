package cern.accsoft.cals.extr.domain.exceptions;

/**
 * Exceptions which is thrown, when a client requests, that current DataCrunch should
 * be stopped and a new DataCrunch should be started.
 *
 */
public final class NewDataRequestedException extends Exception {
    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = -3460612913034008718L;
    /**
     * One shared instance is reused for every throw, so its stack trace is the one captured when
     * this class was initialised.
     */
    private static NewDataRequestedException exception = new NewDataRequestedException();

    private NewDataRequestedException() {
        super();
    }

    /**
     * @return get instance of this Exception
     */
    public static NewDataRequestedException stopAndDeriveAgain() {
        return exception;
    }
}
