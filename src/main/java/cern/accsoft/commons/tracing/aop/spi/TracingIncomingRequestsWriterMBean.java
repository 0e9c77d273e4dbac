package cern.accsoft.commons.tracing.aop.spi;

/**
 * <p>The MBean interface that allows us to configure two options, to be or not to be called
 * the TracingIncomingRequestsWriter aspect which write the info about the request on a local file "tracing/incoming_requests.log".</p>
 * 
 * 
 */

public interface TracingIncomingRequestsWriterMBean {

	/**
	 * Method to set the option to activate or deactivate the writing of the requests into the log
	 * @param running - type boolean
	 * */
	void setRunning(boolean running);
	
	/**
	 * Method to get what the current status is of running
	 * @return the running status
	 * */
	boolean getRunning();
	
	
	/**
	 * Method to set the option to record all the request or only the requests with exceptions
	 * @param logOnlyErrors - type boolean
	 * */	
	void setLogOnlyErrors(boolean logOnlyErrors);
	
	/**
	 * Method to know if the configuration of loggin is set to log only the errors
	 * @return true if the log is just error
	 * */
	boolean getLogOnlyErrors();
}
