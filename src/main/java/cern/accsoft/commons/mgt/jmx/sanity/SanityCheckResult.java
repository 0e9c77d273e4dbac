package cern.accsoft.commons.mgt.jmx.sanity;

/**
 * A small holder class for the operation result and optionally a result object (for
 * supplying some details about the result)
 */
public class SanityCheckResult<T> {

    /**
     * the result of the last run of this check
     */
    T result;

    /**
     * the assessment from the last run of this check
     */
    Assessment assessment;

    /**
     * human readable details on the last run of this check
     */
    String details;

    /**
     * used to set the run result.
     *
     * @param result the result
     * @param assessment the assessment
     * @param details the details
     */
    public void setResult(T result, Assessment assessment, String details) {
        // Fields start null; if setResult is never called the assessment stays null, and run()
        // passes that null on to callers.
        this.result = result;
        this.assessment = assessment;
        this.details = details;
    }

    /**
     * @return the result object if present, else null
     */
    public T getResult() {
        // The failure result in SanityCheckImpl overrides these getters, so read through them
        // rather than the fields.
        return result;
    }

    /**
     * @return the assessment of the sanity check
     */
    public Assessment getAssessment() {
        return assessment;
    }

    /**
     *
     * @return human readable details on the last run of this check
     */
    public String getDetails() {
        return details;
    }
}
