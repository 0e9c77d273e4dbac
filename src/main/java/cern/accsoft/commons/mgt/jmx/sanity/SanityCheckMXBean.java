package cern.accsoft.commons.mgt.jmx.sanity;

/**
 * JMX view of one sanity check.
 */
public interface SanityCheckMXBean {

    String getName();

    String getResult();

    String getDetails();

    String getLastRunTime();
}
