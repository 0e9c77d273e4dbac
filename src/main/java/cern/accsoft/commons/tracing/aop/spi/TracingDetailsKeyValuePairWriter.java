/*
 * Sends one semicolon-delimited key=value line per finished request to a remote log appender,
 * which the static block sets up once on a logger that does not pass records to parent loggers.
 * The constructor registers the instance as a JMX MBean, so enabled and logOnlyErrors can be
 * changed at runtime; after() reads both flags on each call. A request is written only when it
 * comes from one named client application or has an error, and the line is logged at ERROR or INFO
 * level depending on that error.
 */
package cern.accsoft.commons.tracing.aop.spi;

import cern.accsoft.commons.tracing.aop.TracingAspect;
import cern.accsoft.commons.tracing.requests.ClientRequestInfo;
import cern.accsoft.commons.tracing.util.JMXUtils;
import cern.accsoft.commons.util.proc.ProcUtils;
import cern.cmw.log.sources.log4j.CmwLogAppender;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;

/**
 * <p>This class is an implementation of the {@link TracingAspect} that writes the requests into a log4j appender.</p>
 * 
 */
public class TracingDetailsKeyValuePairWriter implements TracingAspect, TracingDetailsKeyValuePairWriterMBean {

	private static Logger LOGGER = Logger.getLogger(TracingDetailsKeyValuePairWriter.class.getName());
	
	private static final String DELIMITER = ";";

	private boolean logOnlyErrors = false;
	private boolean enabled = true;
	
    static {
    	// we do not want extra logs printed into a shared file, even if the logger is 
    	// initialized by an existing log4j file on the classpath
    	LOGGER.setAdditivity(false);
    	// The INFO threshold lets both the INFO and the ERROR records from after() through.
    	LOGGER.setLevel(Level.INFO);   
    	
    	// Only UnknownHostException and SocketException are caught. They are reported through
    	// log4j's internal LogLog, and the logger is then left without this appender, so after()
    	// still runs but its records reach no appender added here.
    	try {
    		CmwLogAppender cmwLogAppender = new CmwLogAppender();    		
    		cmwLogAppender.setDomain("TRACING");
    		cmwLogAppender.setSubDomain("COMPONENT");
    		// The source name is this process's application name and host name joined by "@".
    		cmwLogAppender.setSourceName(ProcUtils.get().getProcessInfo().getApplicationName() + "@" + ProcUtils.get().getProcessInfo().getHostName());    	    		
    		cmwLogAppender.setServerName("log-server.example:6200");
    		cmwLogAppender.activateOptions();
    		LOGGER.addAppender(cmwLogAppender);
    	} catch(UnknownHostException e) {
    		LogLog.error(e.getMessage());
    		e.printStackTrace();
    	} catch(SocketException e) {
    		LogLog.error(e.getMessage());
    		e.printStackTrace();
    	}    	
    }

    public TracingDetailsKeyValuePairWriter() {
    	JMXUtils.registerMBean(this, "aspect", TracingDetailsKeyValuePairWriter.class.getSimpleName());
    }

    @Override
	public void before(ClientRequestInfo request) {
		//nothing to do here
	}	

	@Override
	public void after(ClientRequestInfo request) {
		if ( !enabled ) {
			return;
		}
		
		if ( request == null ) {
			return;
		}
		
		// The client application name is matched case-insensitively. Requests from that one client
		// pass whatever their outcome, and requests from other clients pass only if they failed;
		// for example, a successful call from any other client returns here.
		if (!request.getClientApplication().toLowerCase().equals("timber") &&
				!request.hasError()) {
			return;
		}
		
		// This check runs after the client filter, so with logOnlyErrors set even that client's
		// successful requests are dropped.
		if (logOnlyErrors && !request.hasError()) {
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("serverAppName=");
		sb.append(ProcUtils.get().getProcessInfo().getApplicationName());
		sb.append(DELIMITER);
		sb.append("serverHostName=");
		sb.append(ProcUtils.get().getProcessInfo().getHostName());
		sb.append(DELIMITER);
		sb.append("clientApplication=");
		sb.append(request.getClientApplication());
		sb.append(DELIMITER);
		sb.append("clientUser=");
		sb.append(request.getClientUser());
		sb.append(DELIMITER);
		sb.append("clientLocation=");
		sb.append(request.getClientLocation());
		sb.append(DELIMITER);
		sb.append("clientAction=");
		sb.append(request.getAction());
		sb.append(DELIMITER);
		sb.append("requestStartTime=");
		sb.append(request.getStartTime());
		sb.append(DELIMITER);
		sb.append("requestEndTime=");
		sb.append(request.getFinishTime());
		sb.append(DELIMITER);
		sb.append("elapsedTime=");
		sb.append(request.getElapsedTimeMillis());
		sb.append(DELIMITER);
		sb.append("resultValue=");
		sb.append(request.getResultValue());
		sb.append(DELIMITER);
		sb.append("exceptionClass=");
		// The keys for exception class and message are emitted even when the values are absent,
		// with the value left empty, so every line carries the same keys in the same order.
		if (request.getExceptionClass() != null) {
			sb.append(request.getExceptionClass());
		}
		sb.append(DELIMITER);
		sb.append("exceptionMessage=");
		if (request.getExceptionMessage() != null) {
			sb.append(request.getExceptionMessage());
		}
		sb.append(DELIMITER);
		// Named arguments are appended as name=value with the delimiter between pairs but none
		// after the last pair; for example, arguments a=1 and b=2 give a=1;b=2.
		if (request.getNamedArguments() != null) {
			Iterator<String> namedArgsIt = request.getNamedArguments().keySet().iterator();
			String name = null;
			String value = null;
			while (namedArgsIt.hasNext()) {
				name = namedArgsIt.next();
				value = request.getNamedArguments().get(name);
				sb.append(name + "="+ value);
				if (namedArgsIt.hasNext()) {
					sb.append(DELIMITER);
				}
			}			 
		}
		
		sb.append("\n");
		
		// A failed request is logged at ERROR and any other request at INFO, so a log server can
		// filter on level.
		if (request.hasError()) {
			LOGGER.error(sb.toString());
		} else {
			LOGGER.info(sb.toString());
		}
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
