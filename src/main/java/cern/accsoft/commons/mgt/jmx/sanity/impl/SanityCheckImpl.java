package cern.accsoft.commons.mgt.jmx.sanity.impl;

import cern.accsoft.commons.mgt.jmx.sanity.Assessment;
import cern.accsoft.commons.mgt.jmx.sanity.SanityCheck;
import cern.accsoft.commons.mgt.jmx.sanity.SanityCheckMXBean;
import cern.accsoft.commons.mgt.jmx.sanity.SanityCheckResult;
import cern.accsoft.commons.mgt.jmx.sanity.SanityCheckRunner;

import java.sql.Timestamp;

/**
 * Serves both the programmatic interface and the JMX view; the MXBean getters render missing state
 * as text.
 */
public class SanityCheckImpl<T> implements SanityCheck<T>, SanityCheckMXBean {
    /**
     * last executed timestamp of the check
     */
    private volatile Timestamp lastExceution;

    /**
     * current state of the check
     */
    private volatile boolean running=false;

    /**
     * the runner of the check
     */
    private SanityCheckRunner<T> runner;

    /**
     * the last result obtained
     */
    private volatile SanityCheckResult<T> lastResult;

    /**
     *
     * @param runner
     *            of the check
     */
    public SanityCheckImpl(SanityCheckRunner<T> runner) {
        if (runner == null) {
            throw new IllegalArgumentException("The passed runner is null!");
        }
        if (runner.getName()==null) {
            throw new IllegalArgumentException("The name of the passed runner is null!");
        }
        this.runner = runner;
    }

    /*
        additional methods coming from SanityCheck interface
     */

    @Override
    public String getName() {
        return runner.getName();
    }

    /**
     * @return null if this check was not run yet, otherwise the last execution result
     */
    @Override
    public SanityCheckResult<T> getLastResult() {
        return lastResult;
    }

    /**
     *
     * @return null when not run, otherwise timestamp of last time check completed .
     */
    @Override
    public Timestamp getLastExecution() {
        return lastExceution;
    }

    /**
     * run the check - return the value of the result status (possibly null)
     * blocking call which should complete in a statically defined amount of time (e.g.
     * you should implement your own timeout in your runner)
     */
    @Override
    public Assessment run() {
        // A run requested while another is in progress is refused with BUSY and leaves lastResult
        // unchanged. Checked and set under the lock, so of two runs asked at once only one starts.
        synchronized (this) {
            if (isRunning()) {
                return Assessment.BUSY;
            }
            running = true;
        }

        try {
            // acquireResult may return null; run then returns null and the JMX getters report
            // UNKNOWN and Never run.
            lastResult = runner.acquireResult();
        } catch (Exception e) {
            // Any exception becomes an UNAVAILABLE result whose details carry the exception
            // message; its result object is null.
            lastResult = new SanityCheckResult<T>() {

                @Override
                public T getResult() {
                    return null;
                }

                @Override
                public Assessment getAssessment() {
                    return Assessment.UNAVAILABLE;
                }

                @Override
                public String getDetails() {
                    return "Cannot obtain sanity check: " + e.getMessage();
                }
            };
        } finally {
            // Stamped on success and failure alike, so this is when the latest attempt ended, not
            // the last success.
            lastExceution = new Timestamp(System.currentTimeMillis());
            running = false;
        }

        return (lastResult!=null) ? lastResult.getAssessment() : null;
    }

    /**
     * @return true, if this check is currently under execution.
     */
    @Override
    public boolean isRunning() {
        return running;
    }

    /*
        additional methods coming from the SanityCheckMXBean
     */

    @Override
    public String getResult() {
        // UNKNOWN means never run; a result whose assessment is null renders as the text null.
        return (getLastResult()!=null) ?  String.valueOf(getLastResult().getAssessment()) : "UNKNOWN";
    }

    @Override
    public String getDetails() {
        return (getLastResult()!=null) ?  String.valueOf(getLastResult().getDetails()) : "Never run";
    }

    @Override
    public String getLastRunTime() {
        // Renders as the text null until the first run completes.
        return String.valueOf(getLastExecution());
    }
}
