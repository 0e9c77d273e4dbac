package cern.accsoft.commons.mgt.jmx.sanity;

import java.sql.Timestamp;

/**
 * Implementations are keyed by getName() in SanityCheckFactoryImpl, so names must be unique and
 * non-null.
 */
public interface SanityCheck<T> {

    /**
     *
     * @return the name of the sanity check (signifies the unique type)
     */
    String getName();

    /**
     *
     * @return null if this check was not run yet, otherwise the last execution result
     */
    SanityCheckResult<T> getLastResult();

    /**
     * run the check - return the value of the result status (possibly null)
     */
    Assessment run();

    /**
     * @return true, if this check is currently under execution.
     */
    boolean isRunning();

    /**
     * @return null when not run, otherwise timestamp of last time check completed.
     */
    Timestamp getLastExecution();

}
