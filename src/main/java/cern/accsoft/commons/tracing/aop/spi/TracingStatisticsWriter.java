/*
 * Collects per-request statistics in memory and writes them to a CSV file under filePath once per
 * hour, using a single-thread scheduler aligned to the full UTC hour. While writing is running,
 * after() adds each finished request to clientStats under the object lock. The WriteStats task
 * calls writeStatistics(), which swaps in an empty map under the same lock and writes the old map
 * outside it. setStatsWriting() starts or stops the job from JMX, and a failed write stops the job
 * and records the cause in status.
 */
package cern.accsoft.commons.tracing.aop.spi;

import cern.accsoft.commons.tracing.aop.TracingAspect;
import cern.accsoft.commons.tracing.aop.spi.stats.ClientRequestInfoStatistics;
import cern.accsoft.commons.tracing.aop.spi.stats.ClientRequestInfoStatisticsMap;
import cern.accsoft.commons.tracing.aop.spi.stats.StatisticsFile;
import cern.accsoft.commons.tracing.requests.ClientRequestInfo;
import cern.accsoft.commons.tracing.util.JMXUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TracingStatisticsWriter implements TracingStatisticsWriterMBean,TracingAspect {


		private static final long FREQUENCY_WRITING_STATS_MILLIS = 1000*60*60;
	    private static final String DEFAULT_FILE_PATH = "tracing/statistics";
	    private static final Log LOGGER = LogFactory.getLog(TracingStatisticsWriter.class);

	    /**
	     * Handle of the hourly job; cancelStatsWritingJob() cancels it together with the
	     * scheduler.
	     */
	    private ScheduledFuture<?> statsWriterHandler = null;
	    private ScheduledExecutorService scheduler = null;
	    
	    
	    /**
	     * End of the period being collected, in epoch millis. It is set to the next full hour on
	     * start and moved one hour on after each successful write.
	     */
	    private long nextHour = 0;
	    private String lastFileNameWritten = "";
	    private String status;
	    
	    /**
	     * While this is false, after() adds nothing and getStatsWriting() reports false.
	     */
	    private boolean running;
	    
	    private String filePath = ".";
	    private ClientRequestInfoStatisticsMap clientStats = null;

	    /**
	     * Formats the times in file names in GMT; getFileName() uses it from the scheduler thread.
	     */
	    private static final SimpleDateFormat DATE_FILE_FORMATTER = new SimpleDateFormat("yyyyMMddHHmm");

	    static {
	        DATE_FILE_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
	    }

	    public TracingStatisticsWriter() {
	        //initialize the default parameters
	    	filePath = DEFAULT_FILE_PATH;
	    	// Both filePath and clientStats are assigned before setStatsWriting(true) runs,
	    	// because that call creates the directory from filePath and, once running is true,
	    	// after() adds to this map.
	    	clientStats = new ClientRequestInfoStatisticsMap();

	    	//start writing the stats when the system is started
	    	setStatsWriting(true);
	    	
	    	//will be registered in the jmx as a bean, enabling access via a JMX console
	    	JMXUtils.registerMBean(this, "aspect", "StatisticsWriter");   	    	
	    }

	    private String getFileName(ClientRequestInfoStatisticsMap stats) {
	        Timestamp startTime = new Timestamp(stats.getStartTimeMillis());
	        Timestamp endTime = new Timestamp(this.nextHour);
	        // Clamps the range to at most one hour before nextHour. For example, stats started at
	        // 09:10 with nextHour at 11:00 span 1 h 50 min, so the start becomes 10:00 and the
	        // file is named for 10:00 to 11:00 UTC.
	        if (endTime.getTime() - startTime.getTime() > FREQUENCY_WRITING_STATS_MILLIS) {
	        	startTime = new Timestamp(endTime.getTime() - FREQUENCY_WRITING_STATS_MILLIS);
	        }
	        
	        String start = DATE_FILE_FORMATTER.format(startTime);
	        String end = DATE_FILE_FORMATTER.format(endTime);
	        return this.filePath + "/request_stats_between_" + start + "-" + end + "_UTC.csv";
	    }
	    
	    /**
	     * utility method writes the statistics into a file.
	     */
	    void writeStatistics() throws IOException {
	        ClientRequestInfoStatisticsMap clientStatsToWrite = null;
	        // The swap happens under the same lock as after(), so each request lands either in the
	        // map being written or in the new map, and the slow file write then runs without
	        // holding the lock.
	        synchronized (this) {
	        	//if there is statistics
	            if (this.clientStats.getSize() > 0) {
		            clientStatsToWrite = this.clientStats;	                
		        	this.clientStats = new ClientRequestInfoStatisticsMap();
				}
	        }

	        // No file is written for an hour without requests, and lastFileNameWritten keeps its
	        // earlier value.
	        if (clientStatsToWrite != null) {
	            StatisticsFile sf = new StatisticsFile(getFileName(clientStatsToWrite));
	            for (ClientRequestInfoStatistics stats : clientStatsToWrite.getStats()) {
	                sf.appendStats(stats);
	            }

	            LOGGER.info("Writing statistics " + sf.getFileName());
	            sf.write();
	            // This is set only after write() returns. An IOException from write() propagates
	            // to WriteStats, which stops the job.
	            this.lastFileNameWritten = sf.getFileName();
	        } else {
	            LOGGER.debug("No statistics found between ");
	        }
	    }
	    
	    
	    /**
	     * @return the filePath
	     */
	    @Override
		public String getFilePath() {
	        return this.filePath;
	    }
	    
	    public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
	    
	    @Override
		public String getLastFileStatsWritten() {
	    	return this.lastFileNameWritten;
	    }

	    @Override
		public void setStatsWriting(boolean statsWriting) {
	    	// Passing true reschedules even when the job is already running, provided the
	    	// directory exists, because configureAndStartJobs() stops the current job first and
	    	// re-aligns to the next hour.
	    	if ( statsWriting ) {
	    		configureAndStartJobs();
	    	} else {
	    		cancelStatsWritingJob(null);
	    	}
	    }
	    
	    @Override
		public boolean getStatsWriting() {
	    	return this.running;
	    }
	    
	    /**
	     * cancel(true) interrupts a write in progress. status is changed only when a job was
	     * running, and with a null message it reads "Stopped, cause: null". running is cleared in
	     * every case.
	     */
	    private synchronized void cancelStatsWritingJob(String message) {
	    	if ( this.running) {  	    		   		
	    		if (message != null) {
	    			LOGGER.info("Writing statistics were canceled. Cause: " + message + ". " +
	    					"Correct the error and reenable statistics again via JMX turning the option statsWriting = true");
	    		}
	    		if (statsWriterHandler != null) {
	    			statsWriterHandler.cancel(true);
	    		}
	    		scheduler.shutdown();
	    		this.status ="Stopped, cause: " + message;
	    	}
	    	this.running =false;
	    }
	    
	    private synchronized  void configureAndStartJobs() {
	    	
	    	/** create the subfolder files, if it does not exist */
	    	File f = new File(this.filePath);
	    	// mkdirs() reports failure by its return value, and the catch only handles exceptions
	    	// it throws. A directory that still cannot be created fails the exists() check below,
	    	// which then schedules nothing and leaves running unchanged.
	    	if (!f.exists()) {
	    		try {
	    			f.mkdirs();
	    		} catch ( Exception e) {
	    			String msg = this.filePath + " does not exist. Configure the directory " + this.filePath + " with the mask 644 under deployment in your product.xml. "
	    					+ "Or create the directory manually and active the writing via a JMX console";
	    			LOGGER.error(msg);
	    			this.status = msg;  	    				    			 	    			
	    		}
	    	}
	    	
	    	if (f.exists()) {
	    	
		    	/** according with the configuration write the statistics from now */
				LOGGER.info("Setting the scheduler for writing statistics hourly");
				
				/** rounds the hour */    	    	    	
		    	long now = System.currentTimeMillis();
		    	long nextTime = now + FREQUENCY_WRITING_STATS_MILLIS;
		    	long offset = nextTime % FREQUENCY_WRITING_STATS_MILLIS;
		    	// For example, a now of 10:20 gives a nextTime of 11:20, an offset of 20 minutes
		    	// and a nextHour of 11:00, so the first write runs at 11:00 plus 1 ms.
		    	nextHour = nextTime - offset;		    			    
		
				//schedule the writing every hour, starting just after the next full hour
				long delay = nextHour - now + 1;
				// A new single-thread scheduler is created each time writing is enabled; one that
				// is still running is stopped first.
				cancelStatsWritingJob(null);
				scheduler = Executors.newScheduledThreadPool(1);
				// A fixed rate keeps later runs on the hour, and the extra millisecond puts each
				// run just past the boundary that nextHour names.
				statsWriterHandler = scheduler.scheduleAtFixedRate(new WriteStats(), delay, FREQUENCY_WRITING_STATS_MILLIS, TimeUnit.MILLISECONDS);
				this.running =true;
				this.status ="Running";
	    	}
	    }
	    
		/**
		 * Task that writes a file with the statistics collected in memory since the last writing,
		 * replacing the in-memory statistics with a new empty collection.
		 * 
		 * */
	    class WriteStats implements Runnable {
	    	 @Override
			public void run() {
	             try {
	                 writeStatistics();
	                 // nextHour moves only after a successful write, so the next file's end time
	                 // is one hour later; a failed write cancels the job instead.
	                 nextHour += FREQUENCY_WRITING_STATS_MILLIS;
	               } catch (Exception e) {
	                   LOGGER.error(e.getMessage());
	                   e.printStackTrace();                   
	                   // Stops the job from its own thread; status keeps the exception message
	                   // until writing is re-enabled through JMX.
	                   cancelStatsWritingJob(e.getMessage());
	               } 
	    	 }	    	
	    }
		@Override
		public String getStatus() {
			return this.status;
		}
	
	@Override
	public void after(ClientRequestInfo request) {		
			// running is read outside the lock; the add itself is synchronized with the map swap
			// in writeStatistics().
			if ( this.running) {
				synchronized (this) {
					LOGGER.debug("Adding request " + request);
					clientStats.add(request);
				}
			}
	}
	
	@Override
	public void before(ClientRequestInfo request) {
		//nothing to be done
	}
	
	@Override
	public synchronized int getStatisticsCount() {
		// Returns 0 when no map is set, instead of dereferencing null.
		if (this.clientStats == null) {
			return 0;
		}
		return this.clientStats.getSize();
	}
}
