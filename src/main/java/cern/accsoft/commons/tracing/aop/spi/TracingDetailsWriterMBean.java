package cern.accsoft.commons.tracing.aop.spi;

/**
 * <p>The MBean interface that allows us to configure two options, to be or not to be called
 * the TracingDetail aspect which write the info about the request on a local file.</p>
 */
public interface TracingDetailsWriterMBean {

	/**
	 * Method to set the option to activate or deactivate the writing of the requests into the log
	 * @param enabled - type boolean
	 * */
	void setEnabled(boolean enabled);
	
	/**
	 * Method to get what the current status is of enabled
	 * @return the enabled status
	 * */
	boolean getEnabled();
	
	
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
