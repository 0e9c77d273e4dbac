package cern.accsoft.commons.tracing.aop.spi.stats;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Converting a File from a String provided by {@link ClientRequestInfoStatistics}.
 *
 *
 * This is not thread safe.
 */
public class StatisticsFile {

    /**
     * Holds the header first, then one row per appended statistics, until write() is called.
     */
    private final StringBuilder sb = new StringBuilder();

    /* File and path name to write to */
    private final String fileName;

    /**
     * This initializes the StringBuilder with the header of the CSV file format.
     *
     * @param fileName
     */
    public StatisticsFile(final String fileName) {
        this.fileName = fileName;
        // The header is written here, so it is always the first row.
        setHeader();
    }

    /**
     * This adds a simple comma (,) at the end of every field, except the last that ends with a newline (\n).
     */
    private void setHeader() {

        // The column order must match appendStats. The four client columns are filled by the
        // single key value.
        sb.append("first_finish_request");
        sb.append(",");

        sb.append("last_finish_request");
        sb.append(",");

        sb.append("client_application");
        sb.append(",");

        sb.append("client_user");
        sb.append(",");

        sb.append("client_location");
        sb.append(",");

        sb.append("client_action");
        sb.append(",");

        sb.append("requests_count");
        sb.append(",");

        sb.append("errors_count");
        sb.append(",");

        sb.append("elapsed_time_sum");
        sb.append(",");

        sb.append("elapsed_time_sum_square");
        sb.append(",");

        sb.append("elapsed_time_max");
        sb.append(",");

        sb.append("elapsed_time_min");
        sb.append("\n");
    }

    /**
     * This simply appends the stats to the StringBuilder object for later printing on the file if requested. A CSV
     * format is used.<br/>
     * If something is not found, then "null" is used.
     *
     * @param stats The statistics to append.
     */
    public void appendStats(ClientRequestInfoStatistics stats) {
        // only if there is something to be written.
        if (stats.getRequestsCount() > 0) {
            sb.append(stats.getFirstRequestFinishTimeMillis());
            sb.append(",");

            sb.append(stats.getLastRequestFinishTimeMillis());
            sb.append(",");

            // The key already contains the four comma-separated client values.
            sb.append(stats.getKey());
            sb.append(",");

            sb.append(stats.getRequestsCount());
            sb.append(",");

            sb.append(stats.getExceptionsCount());
            sb.append(",");

            sb.append(stats.getElaspedTimeSumMillis());
            sb.append(",");

            sb.append(stats.getElaspedTimeSumSquare());
            sb.append(",");

            sb.append(stats.getElaspedTimeMaxMillis());
            sb.append(",");

            sb.append(stats.getElaspedTimeMinMillis());
            sb.append("\n");

        }
    }

    /**
     * Call this to write on the file, for example it could be done when the instance is expired, or after a certain
     * delay. The file will have CSV format.
     *
     * @throws IOException if data cannot be written on the file.
     */
    public void write() throws IOException {
        // FileWriter truncates an existing file. Each write stores the whole buffer, header
        // included, and the buffer is never cleared.
        FileWriter fstream = new FileWriter(fileName);
        BufferedWriter out = new BufferedWriter(fstream);
        out.write(sb.toString());
        // Closing flushes the BufferedWriter. Without it the content may not reach the file.
        out.close();
    }

    /**
     *
     * @return the file name passed to the constructor.
     */
    public String getFileName() {
        return fileName;
    }
}
