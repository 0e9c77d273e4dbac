/*
 * Tracks the client requests that are currently running, together with running totals, and exposes
 * them for JMX monitoring. addRequest puts a request in the running list and counts it.
 * removeRequest records the request as the last failed or last finished one, adds its elapsed time
 * to the sum and takes it out of the list. Every method that touches the list or the counters is
 * synchronized on the collector, so the methods share one lock. Two scans of the running list pick
 * out requests older than the Tracer's notify threshold: one counts them and one renders them as
 * JSON-like text.
 */
package cern.accsoft.commons.tracing.requests.impl;

import cern.accsoft.commons.tracing.Tracer;
import cern.accsoft.commons.tracing.requests.ClientRequestInfo;
import cern.accsoft.commons.tracing.requests.ClientRequestInfoCollector;
import cern.accsoft.commons.tracing.util.ClientInfoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of a ClientRequestInfoCollector and the mbean for jmx.
 */
public class ClientRequestInfoCollectorImpl implements
	ClientRequestInfoCollector, ClientRequestInfoCollectorImplMXBean {

    private static final long serialVersionUID = -1531620388629936535L;

    /**
     * Set once in the constructor to the collector's creation time, and getFirstRequestStartTime
     * reports this value.
     */
    private long startTime = 0;
    /**
     * Incremented on each successful addRequest and never decremented, so it counts every request
     * ever added, not the current load.
     */
    private long totalRequests = 0;
    /**
     * Counts removed requests whose hasError was true at removal time.
     */
    private long totalErrors = 0;
    /**
     * Sum of the elapsed times read in removeRequest, for failed and successful requests alike.
     */
    private long timeSumMs = 0;
    
    /**
     * The three last* fields are overwritten and never cleared, so they still point at requests
     * after those leave the running list; each is null until its first event.
     */
    private ClientRequestInfo lastAddedRequest = null;
    private ClientRequestInfo lastFailedRequest = null;
    private ClientRequestInfo lastFinishedRequest = null;

    private final String applicationName;
    private final String userName;
    private final String locationName;

    /**
     * Requests added and not yet removed; being a list, it accepts the same request twice.
     */
    private final List<ClientRequestInfo> runningRequests;
    
    private static final Log LOGGER = LogFactory.getLog(ClientRequestInfoCollectorImpl.class);
    
    // hard maximum of running requests.
    private final static int MAXIMAL_RUNNING_REQUESTS = 10000;

    /**
     * @param applicationName client application name
     * @param userName        client user name, for which <i>user</i> the
     *                        application is currently running
     * @param locationName    client location, on which location/host the
     *                        application is currently running
     */
    public ClientRequestInfoCollectorImpl(String applicationName,
	    String userName, String locationName) {
	this.startTime = System.currentTimeMillis();

	this.applicationName = applicationName;
	this.userName = userName;
	this.locationName = locationName;

	this.runningRequests = new ArrayList<ClientRequestInfo>();
    }

    @Override
    public synchronized boolean addRequest(ClientRequestInfo request) {
	// The check runs before the add, so an add is refused only when the list already holds more
	// than 10000 entries; the exception leaves the counters and lastAddedRequest unchanged.
	if (this.runningRequests.size() > MAXIMAL_RUNNING_REQUESTS) {
	    LOGGER.error("The running requests have reached its maximal capacity of "+ MAXIMAL_RUNNING_REQUESTS
	                + ". Review your configurations or ask support.");
	    throw new RuntimeException("The running requests have reached its maximal capacity of "+ MAXIMAL_RUNNING_REQUESTS
                + ". Review your configurations or ask support.");
	}
	// ArrayList.add returns true, so this method returns true whenever it does not throw.
	boolean flag = this.runningRequests.add(request);
	this.totalRequests++;
	this.lastAddedRequest = request;
	return flag;
    }

    @Override
    public synchronized boolean removeRequest(ClientRequestInfo request) {
	// Statistics are updated before the removal, whether or not the request was in the running
	// list.
	if (request.hasError()) {
	    this.lastFailedRequest = request;
	    this.totalErrors++;
	} else {
	    this.lastFinishedRequest = request;
	}
	// If the request has not been finished yet, its elapsed time is measured up to the current
	// moment.
	this.timeSumMs += request.getElapsedTimeMillis();

	// List.remove compares with equals and removes only the first match; false means the request
	// was not in the running list.
	return this.runningRequests.remove(request);
    }

    /* JMX specific getters */
    @Override
    public synchronized ClientRequestInfo getLastAddedRequest() {
	return this.lastAddedRequest;
    }

    @Override
    public synchronized ClientRequestInfo getLastFinishedRequest() {
	return this.lastFinishedRequest;
    }

    @Override
    public synchronized ClientRequestInfo[] getRunningRequests() {
	// The array's runtime type is ClientRequestInfoImpl[], so each running entry must be of that
	// class; callers get a copy they can read without holding the lock.
	return this.runningRequests.toArray(new ClientRequestInfoImpl[this.runningRequests.size()]);
    }

    @Override
    public synchronized ClientRequestInfo getLastFailedRequest() {
	return this.lastFailedRequest;
    }

    @Override
    public Date getFirstRequestStartTime() {
	// Needs no lock because startTime is written only in the constructor.
	return new Date(this.startTime);
    }

    @Override
    public synchronized long getTotalRequestsCount() {
	return this.totalRequests;
    }

    @Override
    public synchronized long getTotalTimeSpentMillis() {
	return this.timeSumMs;
    }

    @Override
    public String getApplicationName() {
	return this.applicationName;
    }

    @Override
    public String getUserName() {
	return this.userName;
    }

    @Override
    public String getLocationName() {
	return this.locationName;
    }
    
    @Override
    public synchronized long getTotalExceptionsCount() {
        return this.totalErrors;
    }
    
    @Override
    public synchronized int getRunningRequestsCount() {
        return this.runningRequests.size();
    }
    
    @Override
    public synchronized String getClientRequestsToNotifyCountDetails() {
        // Each qualifying request gets a numbered header starting at 1, followed by its details;
        // when no request qualifies, the result is an empty string.
        StringBuilder status = new StringBuilder();
        int count = 1;
        // synchronization will be slower but ok, this is just for monitoring the applications running requests.
        for (ClientRequestInfo request : this.runningRequests) {
            // The test is strictly greater: with a 5000 ms threshold, a request at exactly 5000 ms
            // is not listed. The threshold is fetched again for each request.
            if (request.getElapsedTimeMillis() > Tracer.getInstance().getTimeToNotifyRunningRequestsMillis()) {
               status.append("Client Request Information (" + count++ + ")\n");
               status.append(getDetails(request));
            }
        }
        return status.toString();
    }
    
    
    /**
     * Renders one request as tab-indented JSON-like text, passing string values through escapeJson
     * and writing startTimeMillis as a bare number; a null request yields an empty string.
     */
    private static String getDetails(ClientRequestInfo request) {
        if (request != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("{").append('\n');
            sb.append("\t").append("\"clientApplication\"").append(": ");
            sb.append("\"" + ClientInfoUtils.escapeJson(request.getClientApplication()) + "\"").append(",\n");
            sb.append("\t").append("\"clientUser\"").append(": ");
            sb.append("\"" + ClientInfoUtils.escapeJson(request.getClientUser()) + "\"").append(",\n");
            sb.append("\t").append("\"clientLocation\"").append(": ");
            sb.append("\"" + ClientInfoUtils.escapeJson(request.getClientLocation()) + "\"").append(",\n");
            sb.append("\t").append("\"action\"").append(": ");
            sb.append("\"" + ClientInfoUtils.escapeJson(request.getAction()) + "\"").append(",\n");
            sb.append("\t").append("\"startTimeMillis\"").append(": ");
            sb.append("" + request.getStartTimeMillis() + "").append(",\n");
            sb.append("\t").append("\"startTime\"").append(": ");
            sb.append("\"" + request.getStartTime() + "\"").append(",\n");
            // The properties and arguments sections appear only when the request has created those
            // maps; each one is written as an array of single-key objects.
            if (request.getProperties() != null) {
                sb.append("\t").append("\"properties\"").append(":").append('\n');
                sb.append("\t").append("[").append('\n');
                String[] keys = request.getProperties().keySet().toArray(new String[0]);
                for (int i = 0; i < keys.length; i++) {
                    sb.append("\t\t").append("{\"" + ClientInfoUtils.escapeJson(keys[i]) + "\"").append(": ");
                    sb.append("\"" + ClientInfoUtils.escapeJson(request.getProperties().get(keys[i])) + "\"}");
                    // Only the last key skips the comma; with keys a and b, the entry for a ends
                    // with a comma and the entry for b does not.
                    if (i + 1 != keys.length) {
                        sb.append(",");
                    }
                    sb.append('\n');
                }
                sb.append("\t").append("],\n");
            }
            if (request.getNamedArguments() != null) {
                sb.append("\t").append("\"arguments\"").append(":").append('\n');
                sb.append("\t").append("[").append('\n');
                int i = 0;
                for (String key : request.getNamedArguments().keySet()) {
                    // i is incremented first, so it holds the entry's 1-based position and equals
                    // the key count only on the last entry, which gets no comma.
                    ++i;
                    sb.append("\t\t").append("{\"" + ClientInfoUtils.escapeJson(key) + "\"").append(": ");
                    sb.append("\"" + ClientInfoUtils.escapeJson(request.getNamedArguments().get(key)) + "\"}");
                    if (i != request.getNamedArguments().keySet().size()) {
                        sb.append(",");
                    }
                    sb.append('\n');
                }
                sb.append("\t").append("]").append('\n');
            }
            sb.append("\t").append("}").append('\n');
            return sb.toString();
        }
        return "";
    }
    
    @Override
    public synchronized int getClientRequestsToNotifyCount() {
        // Counts the same requests that getClientRequestsToNotifyCountDetails lists, using the
        // same strictly-greater test against the Tracer threshold.
        int count = 0;
        // synchronization will be slower but ok, this is just for monitoring the applications running requests.
        for (ClientRequestInfo request : this.runningRequests) {
            if (request.getElapsedTimeMillis() > Tracer.getInstance().getTimeToNotifyRunningRequestsMillis()) {
               count++;
            }
        }
        return count;
    }
    
}
