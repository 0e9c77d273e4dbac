package cern.accsoft.commons.tracing.aop.spi.details;

import org.apache.log4j.DailyMaxRollingFileAppender;
import org.apache.log4j.PatternLayout;

/**
 * This log4j appender uses the {@link HeaderPatternLayout} which adds a header to the start of the output file. This
 * simply writes every request as raw data.
 * <p/>
 * Every hour the file is rolled over: request_details.csv.yyyyMMddHH, keeping at most 720 backups.
 */
public class TracingHourlyRollingFileAppender extends DailyMaxRollingFileAppender {

    /**
     * Constructor. Sets up some default fields.
     */
    public TracingHourlyRollingFileAppender() {
        super();
        setName("TracingHourlyRollingFileAppender");
        setFile("tracing/details/request_details.csv");
        // The yyyyMMddHH pattern rolls the file every hour. The quoted '.' is a literal separator
        // before the timestamp.
        setDatePattern("'.'yyyyMMddHH");
        setMaxBackupIndex(720);
        setLayout(new HeaderPatternLayout());
        // This must come after every setter, so the file is opened with the name, pattern and
        // layout set above.
        activateOptions();
    }

    /**
     * This adds to the start of the file the CSV header and writes every message as is.
     */
    static class HeaderPatternLayout extends PatternLayout {

        HeaderPatternLayout() {
            // "%m" has no line separator, so each logged message must end with its own newline.
            super("%m");
        }

        @Override
        public String getHeader() {
            // The header ends with a newline. Every logged row must follow this column order.
            return "utc_time,server_application,server_host,client_application,client_user,client_location,"
                    + "action_name,elapsed_time,return_result,error_class,error_message,args\n";
        }
    }
}
