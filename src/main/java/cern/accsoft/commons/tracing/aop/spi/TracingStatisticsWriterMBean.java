package cern.accsoft.commons.tracing.aop.spi;

/**
 * <p>JMX description of the TracingStatisticWriter class that allows us to configure one option,
 * to be or not to be called the TracingStatisticWriter aspect 
 * which calculates statistics of the requests and write them into a local file.</p>
 * 
 */

public interface TracingStatisticsWriterMBean {	
    
	/**
	 * Method to set the option to activate or deactivate the writing of the statistics
	 * @param statsWriting - type boolean indicating if the writing of the stats is running
	 * */
    void setStatsWriting(boolean statsWriting);
    
    /**
	 * Method to get what the current status is of enabled
	 * @return the enabled status 
	 * */
    boolean getStatsWriting();
    
    /**
     * Method to know which the last file written.
     * @return path of the last file written.
     */
    String getLastFileStatsWritten();
    
    /**
     * Returns the status of the statistics writing task
     * @return status of the writing statistics process
     */
    String getStatus();
    
    /**
     * Directory where the statistics is written from the TracingStatisticsWriter.
     * The default configuration is "tracing/statistics".
     */
    String getFilePath();
    
    /**
     * Get the number of statistics currently held in memory
     * */
	int getStatisticsCount();    
}
