/*
 * Appends one comma-separated line per finished request to an hourly rolling file, through a
 * logger that the static block configures, and caps the output at MAX_LINES_COUNT lines per clock
 * hour. The constructor registers the JMX MBean and computes the first hour boundary. after() then
 * uses isMaxLinesPerHourReached() to reset the count when that boundary passes and to refuse
 * further lines once the cap is hit. enabled and logOnlyErrors are read on each call and can be
 * changed through JMX.
 */
package cern.accsoft.commons.tracing.aop.spi;

import cern.accsoft.commons.tracing.aop.TracingAspect;
import cern.accsoft.commons.tracing.aop.spi.details.TracingHourlyRollingFileAppender;
import cern.accsoft.commons.tracing.requests.ClientRequestInfo;
import cern.accsoft.commons.tracing.util.JMXUtils;
import cern.accsoft.commons.util.proc.ProcUtils;

import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TracingDetailsWriter implements TracingAspect, TracingDetailsWriterMBean {

	private static Logger LOGGER = Logger.getLogger(TracingDetailsWriter.class.getName());	
	/**
	 * One hour in milliseconds, 3,600,000, which fits in int arithmetic.
	 */
	private static final long FREQUENCY_WRITING_MILLIS = 1000*60*60;
	/**
	 * Upper bound on lines written within one hourly window; lines past it are dropped, not
	 * queued.
	 */
	private static final int MAX_LINES_COUNT = 200000;
	
	private static final String DELIMITER = ",";
	
	private boolean logOnlyErrors = false;
	private boolean enabled = true;
	/**
	 * End of the current counting window in epoch millis; initializeTime() sets it and
	 * isMaxLinesPerHourReached() advances it.
	 */
	private long nextHour = 0;
	private int linesCount =0;
	
    
    static {
    	// we do not want extra logs printed into a shared file, even if the logger is 
    	// initialized by an existing log4j file on the classpath
    	LOGGER.setAdditivity(false);
    	LOGGER.setLevel(Level.INFO);   
    	
    	LOGGER.addAppender(new TracingHourlyRollingFileAppender());
    }

    public TracingDetailsWriter() {    	
    	JMXUtils.registerMBean(this, "aspect", "DetailsWriter");    	    	
    	
    	initializeTime();
    }
    
    private void initializeTime() {
		/** rounds the hour */    	    	    	
    	long now = System.currentTimeMillis();
    	long nextTime = now + FREQUENCY_WRITING_MILLIS;
    	// Rounds down to a whole hour: a now of 10:20 gives a nextTime of 11:20 and an offset of
    	// 20 minutes, so nextHour is 11:00. Epoch millis modulo one hour align to UTC hour
    	// boundaries.
    	long offset = nextTime % FREQUENCY_WRITING_MILLIS;
    	nextHour = nextTime - offset;		
    }
    
    @Override
	public void before(ClientRequestInfo request) {
		// nothing to do here
	}
    
	private boolean isMaxLinesPerHourReached() {
		// Each reset moves the window forward by one hour, not to the current hour, so after
		// several idle hours the following calls each reset the count until nextHour catches up
		// with the clock.
		if (System.currentTimeMillis() > nextHour) {
			linesCount=0;
			this.nextHour = this.nextHour + FREQUENCY_WRITING_MILLIS;
		}
		
		if ( linesCount >= MAX_LINES_COUNT) {
			//number of lines per hour reached
			return true;
		}
		
		return false;
	}

	@Override
	public synchronized void after(ClientRequestInfo request) {
		// The cap is checked before the null and logOnlyErrors checks, but linesCount only grows
		// below, so skipped requests do not use up the hourly quota. Synchronized, so requests
		// finishing together neither lose a count nor advance the hour twice.
		if ( !enabled || isMaxLinesPerHourReached() ) {
			return;
		}
		
		if ( request == null ) {
			return;
		}
		
		if (logOnlyErrors && !request.hasError()) {
			return;
		}
		
		// The count is raised before the line is built, so each logged line uses one slot of the
		// hourly quota.
		linesCount++;
		StringBuilder sb = new StringBuilder();
		
		// The column order is fixed: start millis, server app, server host, client app, user,
		// location, action, elapsed, result, exception class, exception message, arguments.
		sb.append(request.getStartTimeMillis());
		sb.append(DELIMITER);
		sb.append(ProcUtils.get().getProcessInfo().getApplicationName());
		sb.append(DELIMITER);
		sb.append(ProcUtils.get().getProcessInfo().getHostName());
		sb.append(DELIMITER);
		sb.append(request.getClientApplication());
		sb.append(DELIMITER);
		sb.append(request.getClientUser());
		sb.append(DELIMITER);
		sb.append(request.getClientLocation());
		sb.append(DELIMITER);
		sb.append(request.getAction());
		sb.append(DELIMITER);
		sb.append(request.getElapsedTimeMillis());
		sb.append(DELIMITER);
		sb.append(request.getResultValue());
		sb.append(DELIMITER);
		if (request.getExceptionClass() != null) {
			// Commas and newlines are stripped, so an exception text cannot split the line or
			// shift the columns.
			sb.append(request.getExceptionClass().replace(",", "").replace("\n", ""));
		}
		sb.append(DELIMITER);
		if (request.getExceptionMessage() != null) {
			sb.append(request.getExceptionMessage().replace(",", "").replace("\n", ""));
		}
		sb.append(DELIMITER);
		// Arguments share one bracketed column with ';' between pairs, for example [a=1;b=2], so
		// no comma appears inside the column. When the map is null, the column after the last
		// comma is empty.
		if (request.getNamedArguments() != null) {
			sb.append("[");
			Iterator<String> namedArgsIt = request.getNamedArguments().keySet().iterator();
			String name = null;
			String value = null;
			while (namedArgsIt.hasNext()) {
				name = namedArgsIt.next();
				value = request.getNamedArguments().get(name);
				sb.append(name + "="+ value);
				if (namedArgsIt.hasNext()) {
					sb.append(";");
				}
			}
			sb.append("]");
		}
		
		sb.append("\n");
		
		LOGGER.info(sb.toString());
	}
	
	@Override
	public boolean getLogOnlyErrors() {
		return this.logOnlyErrors;
	}
	
	@Override
	public void setLogOnlyErrors(boolean logOnlyErrors) {
		this.logOnlyErrors = logOnlyErrors;	
	}
	
	@Override
	public boolean getEnabled() {
		return this.enabled;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	
}
