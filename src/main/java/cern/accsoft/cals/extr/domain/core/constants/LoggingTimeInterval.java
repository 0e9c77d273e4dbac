package cern.accsoft.cals.extr.domain.core.constants;

/**
 * Fixed time intervals, for example the step of timescaled data.
 */
public enum LoggingTimeInterval {
    SECOND(1000L),
    MINUTE(60_000L),
    HOUR(3_600_000L),
    DAY(86_400_000L),
    WEEK(604_800_000L);

    private final long timeMs;

    LoggingTimeInterval(long timeMs) {
        this.timeMs = timeMs;
    }

    public long getTimeMs() {
        return timeMs;
    }
}
