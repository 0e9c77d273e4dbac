/*
 * Declares the per-client collector that the cache creates and hands out. The cache reads
 * getLastAddedRequest to decide when a collector has expired, and CacheJMXControl builds MBean
 * names from the application, user and location names.
 */
package cern.accsoft.commons.tracing.requests;

import java.util.Date;

public interface ClientRequestInfoCollector {

    boolean addRequest(ClientRequestInfo request);

    boolean removeRequest(ClientRequestInfo request);

    Date getFirstRequestStartTime();

    ClientRequestInfo getLastFailedRequest();

    ClientRequestInfo getLastAddedRequest();

    ClientRequestInfo[] getRunningRequests();

    ClientRequestInfo getLastFinishedRequest();

    int getRunningRequestsCount();

    long getTotalRequestsCount();

    long getTotalTimeSpentMillis();

    long getTotalExceptionsCount();

    String getApplicationName();

    String getUserName();

    String getLocationName();
}
