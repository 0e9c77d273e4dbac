/*
 * Holds one client request: who made it and from where, the action, timing, status, first
 * exception, result, properties and named arguments. Construction stamps the start time and sets
 * the status to RUNNING. setException and setFinished move the status to one of the two finished
 * values, and setFinished also stamps the finish time that freezes the elapsed time. The property
 * and argument maps are created only on first use, so their getters return null until something
 * has been stored.
 */
package cern.accsoft.commons.tracing.requests.impl;

import cern.accsoft.commons.tracing.TracingConstants;
import cern.accsoft.commons.tracing.TracingLevel;
import cern.accsoft.commons.tracing.requests.ClientRequestInfo;
import cern.accsoft.commons.tracing.util.ClientInfoUtils;
import cern.accsoft.commons.util.ExceptionUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implementation of a {@link ClientRequestInfo}.
 */
public class ClientRequestInfoImpl implements ClientRequestInfo {
    
    /**
     * The status starts as RUNNING; setException or setFinished replaces it with one of the two
     * finished values, and once it leaves RUNNING it does not return.
     */
    private static final String REQUEST_STATUS_RUNNING = "RUNNING";
    private static final String REQUEST_STATUS_FINISHED_SUCCESS = "FINISHED_SUCCESSFULLY";
    private static final String REQUEST_STATUS_FINISHED_EXCEPTION = "FINISHED_WITH_EXCEPTION";
    
    /**
     * Epoch milliseconds; a finishTime of 0 is what marks the request as still running.
     */
    private long startTime = 0;
    private long finishTime = 0;
    
    private String action;
    /**
     * Created lazily by setProperty; as a TreeMap it keeps keys sorted, so the collector's details
     * list them in key order.
     */
    private Map<String, String> properties = null;
    private Map<String, Object> objects = null;
    
    private String clientApplication;
    private String clientUser;
    private String clientLocation;
    
    /**
     * Uses the same lazy scheme as properties and stays null until addNewArgument stores a pair.
     */
    private Map<String, String> arguments = null;
    
    private String status;
    
    /**
     * exceptionClass also serves as the error flag that hasError reads.
     */
    private String exceptionMessage = null;
    private String exceptionStackTrace = null;
    private String exceptionClass = null;
    
    private String resultValue;
    
    /**
     * The tracing level at which the Tracer added this request, so that it is removed from the same collectors.
     */
    private TracingLevel tracingLevel = TracingLevel.DOMAIN;


    /**
     * @param clientApplication client application name
     * @param clientUser        client user name, for which <i>user</i> the
     *                          application is currently running
     * @param clientLocation 	client location, on which location/host the
     *                          application is currently running
     * @param action           	client action, description of what the client
     *                          was doing
     */
    ClientRequestInfoImpl(String clientApplication,
	    String clientUser,   String clientLocation,
	    String action) {

	this.clientApplication = clientApplication;
	this.clientUser = clientUser;
	this.clientLocation = clientLocation;
	this.action = action;

	// Timing starts at construction, not when a collector receives the request.
	this.startTime = System.currentTimeMillis();
	this.status = REQUEST_STATUS_RUNNING;
    }

    /**
     * Synchronized so that concurrent first calls create only one map.
     */
    private synchronized void initializeProperties() {
        if (this.properties == null) {
        	this.properties = new TreeMap<String, String>();
        }
    }

    @Override
    public Map<String, String> getProperties() {
	return this.properties;
    }

    @Override
    public String getAction() {
	return this.action;
    }

    @Override
    public long getElapsedTimeMillis() {
	// The value is live while the request runs: started at 1000 and read at 1500 gives 500; after
	// setFinished at 1800, it stays 800.
	return finishTime == 0 ? System.currentTimeMillis() - this.startTime :
	    finishTime - this.startTime;
    }

    @Override
    public Date getStartTime() {
	return new Date(this.startTime);
    }

    @Override
    public String getStatus() {
	return this.status;
    }

    @Override
    public String getClientApplication() {
	return this.clientApplication;
    }

    @Override
    public String getClientLocation() {
	return this.clientLocation;
    }

    @Override
    public String getClientUser() {
	return this.clientUser;
    }

    @Override
    public String getResultValue() {
	return this.resultValue;
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append("clientApp=" + getClientApplication() + ";");
	sb.append("clientUser=" + getClientUser() + ";");
	sb.append("clientLocation=" + getClientLocation() + ";");
	sb.append("clientAction=" + getAction());

	return sb.toString();
    }

    @Override
    public boolean hasError() {
        return this.exceptionClass != null;
    }

    @Override
    public String getExceptionClass() {
	return this.exceptionClass;
    }

    @Override
    public String getExceptionMessage() {
	return this.exceptionMessage;
    }

    @Override
    public String getExceptionStackTrace() {
	return this.exceptionStackTrace;
    }

    @Override
    public void setProperty(String key, String value) {
        initializeProperties();
        this.properties.put(key, value);
    }
    
    @Override
    public void setException(Throwable exception) {
        if (exception != null) { 
            // Only the first exception is kept; later calls are ignored, and so are null
            // arguments.
            if (this.exceptionClass == null) {
                this.exceptionMessage = exception.getMessage();
                this.exceptionClass = exception.getClass().getName();

                // The stack trace is kept as condensed text limited by DEFAULT_EXCEPTION_LINES, so
                // the Throwable itself is not retained.
                this.exceptionStackTrace = 
                    ExceptionUtils.getCondensedStackTrace(exception, TracingConstants.DEFAULT_EXCEPTION_LINES);
                this.status = REQUEST_STATUS_FINISHED_EXCEPTION;
            }
        }
    }

    @Override
    public void setResultValue(String result) {
        // A null result is ignored and any earlier value stays; other values pass through
        // getValidValue under the label result.
        if (result != null) {
            this.resultValue = ClientInfoUtils.getValidValue("result", result);
        }
    }

    public void setFinished() {
    	// Each call restamps the finish time, so a later call lengthens the reported elapsed time.
    	this.finishTime = System.currentTimeMillis();
        // A FINISHED_WITH_EXCEPTION status is kept; only RUNNING becomes a success.
        if (this.status.equals(REQUEST_STATUS_RUNNING)) {
            this.status = REQUEST_STATUS_FINISHED_SUCCESS;
        }
    }

    public TracingLevel getTracingLevel() {
        return this.tracingLevel;
    }

    public void setTracingLevel(TracingLevel tracingLevel) {
        this.tracingLevel = tracingLevel;
    }

    @Override
    public long getStartTimeMillis() {
        return this.startTime;
    }

    @Override
    public Date getFinishTime() {
        // Returns null while running, because a finishTime of 0 means the request has not
        // finished.
        if (this.finishTime != 0) {
            return new Date(this.finishTime);
        }
        return null;
    }

    @Override
    public long getFinishTimeMillis() {
        return this.finishTime;
    }

    private synchronized Map<String, Object> getObjectMap() {
        if (this.objects == null) {
           this.objects = new HashMap<String, Object>();
        }
        return this.objects;
    }

    /**
     * Creates the sorted arguments map on first use, under the instance lock.
     */
    private synchronized Map<String, String> getArguments() {
        if (this.arguments == null) {
            this.arguments = new TreeMap<String, String>();
        }
        return this.arguments;
    }

    @Override
    public void addNewArgument(String name, String argument) {
        // Pairs with a null name or value are dropped; a repeated name overwrites the earlier
        // value, and both parts are validated under the labels param and arg.
        if (name != null && argument != null) {
            getArguments().put(ClientInfoUtils.getValidValue("param", name),
                ClientInfoUtils.getValidValue("arg", argument));
        }
    }
    
    @Override
    public Map<String, String> getNamedArguments() {
        return this.arguments;
    }
}
