package cern.accsoft.commons.mgt.jmx.sanity;

/**
 * The code of a sanity check, handed to {@link Sanity#registerSanityCheck(SanityCheckRunner)}.
 */
public interface SanityCheckRunner<T> {

    /**
     * @return the unique, non null name of the check; it becomes part of a JMX object name
     */
    String getName();

    /**
     * Runs the check.
     *
     * @return its result, possibly null
     */
    SanityCheckResult<T> acquireResult() throws Exception;
}
