package cern.accsoft.commons.tracing.aop.spi.stats;

import cern.accsoft.commons.tracing.requests.ClientRequestInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The statistics of all the requests are grouped by client application, user, and location and action. <b>Adding is
 * synchronized.</b>
 */
public class ClientRequestInfoStatisticsMap extends HashMap<String, ClientRequestInfoStatistics> {

    private static final long serialVersionUID = 8856706655465254858L;

    private static final Log LOGGER = LogFactory.getLog(ClientRequestInfoStatisticsMap.class);

    /**
     * This caps the number of distinct application, user, location and action combinations kept.
     */
    private static final int MAX_STATISTICS_SIZE = 100000;

    // this is the time when this object was created.
    private long startTime = System.currentTimeMillis();

    /**
     * If the statistics already exists, then return them, otherwise create one and insert the initial "empty"
     * statistics.
     *
     * @param request the request whose statistics are wanted.
     */
    synchronized private ClientRequestInfoStatistics getStatOrCreate(final ClientRequestInfo request) {
        /*
         * client application, user, location and action use to identify a statistics.
         */
        StringBuilder keyBuilder = new StringBuilder();

        // A null part is appended as "null". The key is later written as four CSV columns, so this
        // order must match the StatisticsFile header.
        keyBuilder.append(request.getClientApplication());
        keyBuilder.append(",");
        keyBuilder.append(request.getClientUser());
        keyBuilder.append(",");
        keyBuilder.append(request.getClientLocation());
        keyBuilder.append(",");
        keyBuilder.append(request.getAction());

        String key = keyBuilder.toString();
        if (!containsKey(key)) {
            // create a new one with initial empty values.

            // Safeguard from infinite growing cache
            if (size() >= MAX_STATISTICS_SIZE) {
                // Once full, only new keys fail. Statistics that already exist keep being updated.
                LOGGER.error("The maximum size was reached for client statistics Map, "
                        + "review your configuration or ask support.");
                throw new RuntimeException("The maximum size was reached for client statistics Map, "
                        + "review your configuration or ask support.");
            }

            put(key, new ClientRequestInfoStatistics(keyBuilder.toString()));
        }

        // either it already exists, or it has been added at previous step.
        return get(key);
    }

    /**
     * @return all the statistics in this map, keyed by client application, user, location and action.
     */
    public synchronized Collection<ClientRequestInfoStatistics> getStats() {
        // A copy taken under the map's lock, so statistics added later neither appear in it nor
        // disturb its iteration.
        return new ArrayList<ClientRequestInfoStatistics>(values());
    }

    /**
     * Size of the map.
     * @return the number of statistics in this map.
     */
    public int getSize() {
        return size();
    }

    /**
     * An initial empty statistics will be created if there is none yet for the client application, user, location
     * and action of the request. Only the lookup in the map is synchronized on the map; adding the request is
     * synchronized on the {@link ClientRequestInfoStatistics} itself.
     * @param request the request to add.
     */
    public void add(ClientRequestInfo request) {
        // The statistics object is returned outside the map lock. Its own add() synchronizes the
        // update.
        getStatOrCreate(request).add(request);
    }

    /*
     * The instant in time when this object was created.
     */
    public long getStartTimeMillis() {
        // This is set when the object is constructed, not when the first request arrives.
        return startTime;
    }
}
