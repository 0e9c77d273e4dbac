package cern.japc.spi.jmx;

/**
 * A JAPC bean shown over JMX.
 */
public interface MBean {

    String getDescription();
}
