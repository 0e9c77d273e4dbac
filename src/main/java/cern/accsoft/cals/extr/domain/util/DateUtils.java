package cern.accsoft.cals.extr.domain.util;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;

import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;

/**
 * Formats stamps as "yyyy-MM-dd HH:mm:ss.SSS" in a logging time zone.
 */
public final class DateUtils {

    private static final DateTimeFormatter MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static final DateTimeFormatter NANOS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSSSSS");

    private DateUtils() {
    }

    public static String formatAsUTCTime(Timestamp stamp) {
        return formatTimestamp(stamp, LoggingTimeZone.UTC_TIME);
    }

    /**
     * Millisecond precision.
     */
    public static String formatTimestamp(Timestamp stamp, LoggingTimeZone timeZone) {
        return MILLIS.format(stamp.toInstant().atZone(timeZone.getTimeZone().toZoneId()));
    }

    /**
     * Like formatTimestamp, but with nanosecond precision when the stamp has a sub-millisecond part.
     */
    public static String getFormattedStamp(Timestamp stamp, LoggingTimeZone timeZone) {
        DateTimeFormatter formatter = stamp.getNanos() % 1_000_000 == 0 ? MILLIS : NANOS;
        return formatter.format(stamp.toInstant().atZone(timeZone.getTimeZone().toZoneId()));
    }
}
