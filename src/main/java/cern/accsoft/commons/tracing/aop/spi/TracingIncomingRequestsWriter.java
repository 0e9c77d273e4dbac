package cern.accsoft.commons.tracing.aop.spi;

import cern.accsoft.commons.tracing.aop.TracingAspect;
import cern.accsoft.commons.tracing.requests.ClientRequestInfo;
import cern.accsoft.commons.tracing.util.ClientInfoUtils;
import cern.accsoft.commons.tracing.util.JMXUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * <p>This class is an implementation of the {@link TracingAspect} that writes the requests into a log4j appender.</p>
 * 
 */
public class TracingIncomingRequestsWriter implements TracingAspect, TracingIncomingRequestsWriterMBean {

	/**
	 * Logs each request as a JSON-like block from before(), that is, when the request enters, not
	 * when it finishes. With logOnlyErrors only failed requests are logged, from after(), once
	 * their error is known.
	 */
	private static Logger LOGGER = Logger.getLogger(TracingIncomingRequestsWriter.class.getName());
	
	private boolean logOnlyErrors = false;
	private boolean running = true;
	
    static {
    	// we do not want extra logs printed into a shared file, even if the logger is 
    	// initialized by an existing log4j file on the classpath
    	LOGGER.setAdditivity(false);
    	LOGGER.setLevel(Level.INFO);
    	// The relative path resolves against the working directory. The file rolls at 10MB and
    	// keeps 2 backups, so at most about 30MB is used.
    	RollingFileAppender appender = new RollingFileAppender();
    	appender.setFile("tracing/incoming_requests.log");   	
    	appender.setMaxFileSize("10MB");
    	appender.setMaxBackupIndex(2);
    	PatternLayout layout = new PatternLayout();
    	// "%m" writes the bare message with no timestamp or line ending, so all newlines come from
    	// the text built below.
    	layout.setConversionPattern("%m");
    	appender.setLayout(layout);
    	appender.activateOptions();
    			
    	LOGGER.addAppender(appender);
    }

    public TracingIncomingRequestsWriter() {
    	JMXUtils.registerMBean(this, "aspect", "IncomingRequestsWriter");
    }

    @Override
	public void before(ClientRequestInfo request) {
    	if ( !running ) {
			return;
		}
		
		if ( request == null ) {
			return;
		}
		
		if (logOnlyErrors && !request.hasError()) {
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("{\n");
		sb.append("\t\"clientApplication\": "); sb.append("\"" + ClientInfoUtils.escapeJson(request.getClientApplication()) + "\",\n");
		sb.append("\t\"clientUser\": "); sb.append("\"" + ClientInfoUtils.escapeJson(request.getClientUser()) + "\",\n");
		sb.append("\t\"clientLocation\": "); sb.append("\"" + ClientInfoUtils.escapeJson(request.getClientLocation()) + "\",\n");
		sb.append("\t\"action\": "); sb.append("\"" + ClientInfoUtils.escapeJson(request.getAction()) + "\",\n");
		sb.append("\t\"startTimeMillis\": "); sb.append(request.getStartTimeMillis() + ",\n");
		sb.append("\t\"startTime\": "); sb.append("\"" + request.getStartTime() + "\",\n");
		
		if (request.getProperties() != null) {
			sb.append("\t\"properties\":\n");
			sb.append("\t[\n");
			// The keys are copied into an array so the index can be compared with the length to
			// leave out the comma after the last entry.
			String[] keys = request.getProperties().keySet().toArray(new String[0]);
			for (int i = 0; i < keys.length ; i++) {
				sb.append("\t\t{\"" + ClientInfoUtils.escapeJson(keys[i]) + "\": "); sb.append("\"" + ClientInfoUtils.escapeJson(request.getProperties().get(keys[i])) + "\"}");
				if (i + 1 != keys.length) {
					sb.append(",");
				} 
				sb.append("\n");
			}
			// The properties array closes with a trailing comma because the arguments block may
			// follow it.
			sb.append("\t],\n");
		}
		
		if (request.getNamedArguments() != null) {
			sb.append("\t\"arguments\":\n");
			sb.append("\t[\n");
			int i = 0;
			for (String key: request.getNamedArguments().keySet()) {
				i++;
				sb.append("\t\t{\"" + ClientInfoUtils.escapeJson(key) + "\": "); sb.append("\"" + ClientInfoUtils.escapeJson(request.getNamedArguments().get(key)) + "\"}");
				// The counter is compared with the key set size so that no comma follows the last
				// argument.
				if (i != request.getNamedArguments().keySet().size()) {
					sb.append(",");
				}
				sb.append("\n");
			}
			sb.append("\t]\n");
		}
		
		// Each record ends with "}\n,\n", so records are comma-separated, but the file as a whole
		// is not wrapped in brackets.
		sb.append("}\n,\n");
		
		LOGGER.info(sb.toString());
	}	

	@Override
	public void after(ClientRequestInfo request) {
		// A request has no error yet when it enters, so in error-only mode it is logged here.
		if (logOnlyErrors) {
			before(request);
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
	public boolean getRunning() {
		return this.running;
	}
	
	@Override
	public void setRunning(boolean running) {
		this.running = running;
	}	
}
