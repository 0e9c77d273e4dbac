package cern.accsoft.commons.tracing;

/**
 * A JMX MBean for Tracer.
 */
public interface TracerMBean {

	/**
	 * Returns the enum name, e.g. "DOMAIN".
	 */
	String getTracingLevel();

	/**
	 * Case-insensitive. Null is ignored and an unknown name falls back to DOMAIN.
	 */
	void setTracingLevel(String tracingLevel);

	/**
	 * @return a description of the server, preferably its host and process id.
	 */
	String getServerProcessInfo();

	/**
	 * @return if everything is fine, the returned message is "RUNNING" if the
	 *         tracing has been stopped forever (due to an unexpected error) the
	 *         status says STOPPED and specifies the exception that was thrown.
	 */
	String getStatus();

	/**
	 * start or stop intercepting client requests at any moment
	 * 
	 * @param run
	 *            true: running, false: not running
	 */
	void setRunningMode(boolean run);

	/**
	 * @return true: running, false: not running
	 */
	boolean getRunningMode();

	/**
	 * @return the names of the aspects we are using for tracing.
	 */
	String[] getAspectClasses();

	/**
	 * @return the time the MBeans made by this method are kept alive before being removed (and added
	 *         again in the case a similar request gets intercepted)
	 */
	int getTimeToLiveMBeansDays();

	/**
	 * set the time the MBeans made by this method are kept alive before being removed (and added again in the case a new request to a server gets
	 * intercepted).
	 * 
	 * @param timeToLiveMBeanDays
	 *            the days
	 */
	void setTimeToLiveMBeansDays(int timeToLiveMBeanDays);

	/**
	 * @return the time after which a running request is notified.
	 */
	long getTimeToNotifyRunningRequestsMillis();
	
	/**
	 * @param runningRequestTimeToNotify 
	 * 			the time at which a notification regarding a running request should be logged.
	 */
	void setTimeToNotifyRunningRequestsMillis(long runningRequestTimeToNotify);
}
