/*
 * Holds a scale algorithm and a step of count times a logging interval. Instances come only from
 * the checking factory, so the algorithm and interval are never null and the step is always
 * positive.
 */
package cern.accsoft.cals.extr.domain.core.constants;

import java.io.Serializable;

/**
 * A scale algorithm and a step of count times an interval.
 */
public class TimescalingProperties implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ScaleAlgorithm scaleAlgorithm;
    private final short count;
    private final LoggingTimeInterval interval;

    /**
     * Private, so every instance goes through the checks in getTimeScaleProperties.
     */
    private TimescalingProperties(ScaleAlgorithm scaleAlgorithm, short count, LoggingTimeInterval interval) {
        this.scaleAlgorithm = scaleAlgorithm;
        this.count = count;
        this.interval = interval;
    }

    /**
     * The step must be positive, otherwise the timescaling would never end.
     */
    public static TimescalingProperties getTimeScaleProperties(ScaleAlgorithm scaleAlgorithm, short count,
            LoggingTimeInterval interval) {
        // count is a short, so 1 to 32767 is accepted; zero or a negative count is rejected.
        if (scaleAlgorithm == null || interval == null || count <= 0) {
            throw new IllegalArgumentException("A scale algorithm, an interval and a positive count are needed");
        }
        return new TimescalingProperties(scaleAlgorithm, count, interval);
    }

    public ScaleAlgorithm getScaleAlgorithm() {
        return scaleAlgorithm;
    }

    public short getCount() {
        return count;
    }

    public LoggingTimeInterval getInterval() {
        return interval;
    }

    /**
     * The step in milliseconds.
     */
    public long getTimeMs() {
        // count is widened to long before the product, e.g. 15 MINUTE gives 15 * 60000 = 900000
        // ms, and even 32767 WEEK (about 1.98e13 ms) fits.
        return count * interval.getTimeMs();
    }
}
