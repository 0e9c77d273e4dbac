package cern.accsoft.commons.mgt.jmx.sanity;

import java.util.List;

/**
 * JMX operations over all registered sanity checks.
 */
public interface SanityMXBean {

    List<Assessment> runSanityChecks();

    List<String> getCheckNames();

    Assessment runSanityCheck(String name);
}
