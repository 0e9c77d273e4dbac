/*
 * Pairs each zone choice with a display symbol and a java.util.TimeZone; toString gives the
 * symbol, so string concatenation shows "UTC" or "LOCAL".
 */
package cern.accsoft.cals.extr.domain.core.constants;

import java.util.TimeZone;

/**
 * The time zone stamps are shown in.
 */
public enum LoggingTimeZone {
    UTC_TIME("UTC", TimeZone.getTimeZone("UTC")),
    /**
     * The default zone is read once, when the enum is initialised, so later changes to the JVM
     * default zone do not reach LOCAL_TIME.
     */
    LOCAL_TIME("LOCAL", TimeZone.getDefault());

    private final String symbol;
    private final TimeZone timeZone;

    LoggingTimeZone(String symbol, TimeZone timeZone) {
        this.symbol = symbol;
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
