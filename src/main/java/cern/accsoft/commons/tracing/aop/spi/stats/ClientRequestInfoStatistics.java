package cern.accsoft.commons.tracing.aop.spi.stats;

import cern.accsoft.commons.tracing.requests.ClientRequestInfo;

import java.util.Date;

/**
 * Keeps track of the number of requests, errors and the elapsed time. Values describing the elapsed time, such as mean
 * value, min and max and sum are kept, for simplicity some updates are not, such as the standard deviation.
 *
 * Time is in milliseconds.
 *
 * Adding requests is synchronized.
 */
public class ClientRequestInfoStatistics {

    /*
     * Time of the first request processed, UTC millis.
     */
    private long firstFinishTime = 0;

    /*
     * Time of the last request processed, UTC millis.
     */
    private long lastFinishTime = 0; // last request processed

    /*
     * number of requests processed
     */
    private long requestsCount = 0;

    /*
     * number of exceptions occurred in the request processed.
     */
    private long exceptionsCount = 0;

    /*
     * sum of the elapsed times of the requests, in millis
     */
    private long elpasedTimeSum = 0;

    /*
     * sum of the square of the elapsed time of the requests, in millis
     */
    private long elpasedTimeSumSquare = 0;

    /*
     * This is set at the minimal value, such that when inserting a value at the first round, this will be updated
     * correctly.
     */
    private long elpasedTimeMax = Long.MIN_VALUE;
    /*
     * This is set at the maximal value, such that when inserting a value at the first round, this will be updated
     * correctly.
     */
    private long elpasedTimeMin = Long.MAX_VALUE;

    /*
     * the key given to this statistics
     */
    private String key;

    /**
     * Construtor with key given.
     * @param key The key assigned to these statistics.
     */
    public ClientRequestInfoStatistics(final String key) {
        this.key = key;
    }

    /**
     * When insert a new request the sums grow by that amounts
     * @param request The request that has just ended.
     */
    public synchronized void add(ClientRequestInfo request) {
        // The count is incremented first. The mean and the min/max getters rely on it being
        // nonzero once any request is added.
        requestsCount++;

        // if this is the first request inserted, this should be set.
        if (firstFinishTime == 0) {
            // This stores the finish time of the first request. Zero means unset, so a request
            // finishing at epoch 0 would be overwritten by the next one.
            firstFinishTime = request.getStartTimeMillis() + request.getElapsedTimeMillis();
        }
        // every time a request is finished, this is the last request processed.
        lastFinishTime = request.getStartTimeMillis() + request.getElapsedTimeMillis();

        // update info about elapsed times.
        long elapsedTime = request.getElapsedTimeMillis();
        elpasedTimeSum += elapsedTime;
        // Together with the sum and count this gives the variance as sumSquare/n - mean^2. For 100
        // and 300 ms: sum 400, sumSquare 100000, mean 200, variance 50000 - 40000 = 10000,
        // standard deviation 100.
        elpasedTimeSumSquare += elapsedTime * elapsedTime;
        // The MIN_VALUE and MAX_VALUE sentinels are both replaced on the first add.
        elpasedTimeMax = Math.max(elpasedTimeMax, elapsedTime);
        elpasedTimeMin = Math.min(elpasedTimeMin, elapsedTime);

        // Errors are counted separately. A failed request still contributes its elapsed time
        // above.
        if (request.hasError()) {
            exceptionsCount++;
        }
    }

    public long getRequestsCount() {
        return requestsCount;
    }

    public long getExceptionsCount() {
        return exceptionsCount;
    }

    /**
     * The sum of elapsed times divided by the number of requests, truncated to whole milliseconds.
     * @return Mean elapsed time of the requests, or 0 if no request has been added.
     */
    public long getElaspedTimeMeanMillis() {
        // cast to double before dividing, so that no integer division is done

        return (long) (((double) elpasedTimeSum) / requestsCount);
    }

    /**
     * Get the max processing time.
     *
     * @return the max elapsed time in milliseconds, or 0 if no request has been added.
     */
    public long getElaspedTimeMaxMillis() {
        // Checking the count rather than the field keeps the Long.MIN_VALUE sentinel out of the
        // result.
        if (requestsCount > 0) {
            return elpasedTimeMax;
        }
        return 0;
    }

    /**
     * Get the min processing time.
     *
     * @return the min elapsed time in milliseconds, or 0 if no request has been added.
     */
    public long getElaspedTimeMinMillis() {
        if (requestsCount > 0) {
            return elpasedTimeMin;
        }
        return 0;
    }

    /**
     * This can be used to calculate the mean with standard deviation by the receiver. Standard deviation is omitted
     * from this object instead.
     * @return Sum of elapsed times.
     */
    public long getElaspedTimeSumMillis() {
        return elpasedTimeSum;
    }

    /**
     * The end time of the last request finished.
     * @return The finished time of the last request added.
     */
    public Date getLastRequestFinishTime() {
        // Before any add this is the epoch, since lastFinishTime starts at 0.
        return new Date(lastFinishTime);
    }

    public long getLastRequestFinishTimeMillis() {
        return lastFinishTime;
    }

    public long getFirstRequestFinishTimeMillis() {
        // This field holds the finish time of the first added request, or 0 if none.
        return firstFinishTime;
    }

    /**
     * @see ClientRequestInfoStatistics#getElaspedTimeSumMillis()
     * @return Sum of the squares of the elapsed times.
     */
    public long getElaspedTimeSumSquare() {
        return elpasedTimeSumSquare;
    }

    public String getKey() {
        return key;
    }

}
