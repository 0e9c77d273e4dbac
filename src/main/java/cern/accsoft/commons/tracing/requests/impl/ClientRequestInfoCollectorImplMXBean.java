package cern.accsoft.commons.tracing.requests.impl;

import cern.accsoft.commons.tracing.requests.ClientRequestInfoDataType;

import java.util.Date;

/**
 * Management view of the collector. The implementation returns ClientRequestInfo where this
 * interface declares ClientRequestInfoDataType, which Java allows only if ClientRequestInfo is a
 * subtype of it.
 */
public interface ClientRequestInfoCollectorImplMXBean {
    
    /**
     * The collector's construction time, not the start of a request.
     */
    Date getFirstRequestStartTime();
    
    ClientRequestInfoDataType getLastFailedRequest();
    
    ClientRequestInfoDataType getLastAddedRequest();
    
    ClientRequestInfoDataType[] getRunningRequests();
    
    ClientRequestInfoDataType getLastFinishedRequest();
    
    int getRunningRequestsCount();
    
    long getTotalRequestsCount();
    
    long getTotalTimeSpentMillis();
    
    /**
     * Counts removed requests whose hasError() was true.
     */
    long getTotalExceptionsCount();
    
    String getApplicationName();
    
    String getUserName();
    
    String getLocationName();
    
    /**
     * Returns a string representation of the current running requests that are pending to be notified
     * information about its status.
     * 
     * @return returns the client requests to be notified with a detailed information.
     */
    String getClientRequestsToNotifyCountDetails();
    
    /**
     * Get the current number of running requests that are going to be notified.
     * A running request will be notified when time spent is more than the configured time(see Tracer).
     */
    int getClientRequestsToNotifyCount();
    
}
