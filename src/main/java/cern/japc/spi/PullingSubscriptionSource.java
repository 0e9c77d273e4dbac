package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.ImmutableParameter;
import cern.japc.ParameterException;
import cern.japc.Selector;
import cern.japc.spi.util.JapcExecutor;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A WeakSubscriptionSource that monitors the parameter with regular GET calls.
 */
public class PullingSubscriptionSource extends AbstractWeakSubscriptionSource {

    private static final Logger LOGGER = LoggerFactory.getLogger(PullingSubscriptionSource.class);
    private final ScheduledExecutorService schExecService = JapcExecutor.getScheduledExecutor();
    private final ImmutableParameter parameter;
    private final long publishingIntervalMillis;
    private ScheduledFuture<?> pullFuture = null;

    /**
     * The selector has the form "PULL.<ms>@<regular>", for example "PULL.1000@X", which gives a
     * 1000 ms period and regular selector "X". An unreadable period becomes 0 and is rejected only
     * when the subscription starts.
     */
    public PullingSubscriptionSource(Selector selector, ImmutableParameter parameter) {
        super(extractRegularSelector(selector));
        this.publishingIntervalMillis = extractPeriodMillis(selector);
        this.parameter = parameter;
    }

    @Override
    protected void startSubscriptionImpl() throws ParameterException {
        // scheduleAtFixedRate throws IllegalArgumentException for a period of 0 or less. This
        // check reports that case as a ParameterException instead.
        if (this.publishingIntervalMillis <= 0L) {
            throw new ParameterException("Cannot start a periodic pulling subscription with a period <= 0 (period="
                    + publishingIntervalMillis + ").");
        }
        Runnable pullTask = new PullingMonitoringTask(this.selector);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Interpreting pulling selector '" + selector + "' => period (ms) = " + this.publishingIntervalMillis);
        }
        // An initial delay of 0 makes the first GET run at once. At a fixed rate, a slow GET
        // delays the next run rather than overlapping with it.
        this.pullFuture = this.schExecService.scheduleAtFixedRate(pullTask, 0, this.publishingIntervalMillis, TimeUnit.MILLISECONDS);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Started pulling subscription for '" + this.parameter.getName());
        }
    }

    @Override
    protected void stopSubscriptionImpl() {
        if (this.pullFuture != null) {
            // Passing false lets a GET that is already running finish, so one more notification
            // can still arrive after stopping.
            this.pullFuture.cancel(false);
            this.pullFuture = null;
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Stopped pulling subscription for '" + this.parameter.getName());
            }
        }

    }

    /**
     * Extracts the regular selector from the complete selector, which is a combination of the pulling selector and
     * regular selector separated with '@' sign.
     *
     * @param selector - the 'complete' selector.
     * @return the regular selector extracted from the 'complete' PULLING + regular, or null if there is none.
     */
    static Selector extractRegularSelector(Selector selector) {
        String cycleSelector = (selector == null ? null : selector.toString());
        if (cycleSelector == null) {
            return null;
        }
        // The first '@' is used. With no '@', or nothing after it, there is no regular selector
        // and the result is null.
        int atIndex = cycleSelector.indexOf('@');
        if (atIndex == -1 || atIndex == cycleSelector.length() - 1) {
            return null;
        } else {
            return new SelectorImpl(cycleSelector.substring(atIndex + 1));
        }
    }

    /**
     * Returns the pulling period extracted from the selector.
     *
     * @param selector - the cycle selector.
     * @return the pulling period in milliseconds, or 0 if it cannot be extracted.
     */
    static long extractPeriodMillis(Selector selector) {
        String cycleSelector = (selector == null ? null : selector.toString());
        // The "PULL" prefix check is case-sensitive.
        if (cycleSelector == null || !cycleSelector.startsWith("PULL")) {
            return 0;
        }

        int periodIndex = cycleSelector.indexOf('.');
        int atIndex = cycleSelector.indexOf('@');

        // An empty period such as "PULL.@X" fails to parse below and gives 0. A negative value
        // such as "PULL.-5" parses, and startSubscriptionImpl rejects it. A '.' only after the '@',
        // as in "PULL@LHC.USER.ALL", belongs to the regular selector, so there is no period.
        if (periodIndex == -1 || periodIndex == cycleSelector.length() - 1
                || (atIndex != -1 && periodIndex > atIndex)) {
            return 0;
        } else {
            String periodString;
            if (atIndex == -1) {
                periodString = cycleSelector.substring(periodIndex + 1);
            } else {
                periodString = cycleSelector.substring(periodIndex + 1, atIndex);
            }
            try {
                return Long.parseLong(periodString);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * Internal class which monitors the parameter with regular GET calls.
     */
    private final class PullingMonitoringTask implements Runnable {

        private final Selector sel;

        public PullingMonitoringTask(Selector selector) {
            this.sel = selector;
        }

        @Override
        public void run() {
            try {
                AcquiredParameterValue val = parameter.getValue(this.sel);
                notifyValueReceived(parameter.getName(), val);
            } catch (ParameterException ex) {
                notifyExceptionOccured(parameter.getName(), ex.getMessage(), ex);
            } catch (Throwable t) {
                LOGGER.error(t.getMessage(), t);
                ParameterException pe = new ParameterException("Polling GET has failed for "
                        + parameter.getName() + " with " + getSelector(), t);
                notifyExceptionOccured(parameter.getName(), pe.getMessage(), pe);
            }
        }
    }
}
