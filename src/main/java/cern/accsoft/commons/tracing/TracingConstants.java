package cern.accsoft.commons.tracing;

/**
 * The constants used by the Tracer.
 */
public interface TracingConstants {

	/**
	 * the total number of characters considered large when presenting to the
	 * screen in the tracer.
	 */
	int TRACING_VALUE_MAX_LENGTH = 50;
	
	/**
	 * The prefix for the JMX object path.
	 */
	String JMX_OBJECT_NAME_PREFIX = "cern.accsoft.commons.tracing:";
	
	/**
	 * number of days to remove the request MBeans.
	 */
	int DEFAULT_REQUEST_MBEANS_TIME_TO_LIVE_DAYS = 30;
	
	/**
	 * The default tracing level in case one wants to use the tracing functionality without changing the level.
	 */
	TracingLevel DEFAULT_TRACING_LEVEL = TracingLevel.DOMAIN;
	
	/**
	 * Number of lines of the stacktrace 
	 */
	int DEFAULT_EXCEPTION_LINES = 8;
}
