package cern.accsoft.commons.mgt.jmx.sanity.impl;

import cern.accsoft.commons.mgt.jmx.sanity.Assessment;
import cern.accsoft.commons.mgt.jmx.sanity.SanityCheck;
import cern.accsoft.commons.mgt.jmx.sanity.SanityCheckMXBean;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains all the SanityChecks registered with the Sanity class. It allows to explicitly
 * (programmatically) run a check for the passed name without using the JMX call. The run operation returns an enum
 * declaring a value for the sanity of your check.
 *
 */
public class SanityCheckFactoryImpl {
    /**
     * Logger
     */
    private Logger logger = LoggerFactory.getLogger(SanityCheckFactoryImpl.class);


    /**
     * <String, SanityCheck> container class, the keys are ids of particular type of SanityChecks
     */
    private ConcurrentHashMap<String, SanityCheck<?>> register = new ConcurrentHashMap<>();

    /**
     * Check if provided SanityCheck class already exists
     *
     * @param unqString the SanityCheck unique name
     * @return true if a SanityCheck with the given name is already registered
     */
    boolean checkExists(String unqString) {
        // A null name counts as absent and is not passed on, since ConcurrentHashMap.containsKey
        // throws on a null key.
        if (unqString != null && register.containsKey(unqString)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param check registers an SanityCheck in factory
     */
    public void register(SanityCheck<?> check) {
        if (check == null) {
            throw new IllegalArgumentException("The passed SanityCheck is null!");
        }
        // A duplicate name throws IllegalStateException; the first registration stays in place.
        if (checkExists(check.getName())) {
            throw new IllegalStateException("SanityCheck with name " + check.getName() + " is already registered");
        }
        // A null name would make put throw NullPointerException; SanityCheckImpl rejects null
        // names at construction.
        register.put(check.getName(), check);
    }

    /**
     * @param uniqueCheckName gets a check with a given unique name
     * @return null if there was not such check
     */
    public SanityCheck<?> getCheck(String uniqueCheckName) {
        return register.get(uniqueCheckName);
    }

    /**
     *
     * @return the number of checks registered
     */
    public int size() {
        return register.size();
    }

    /**
     * @return all the registered checks names
     */
    public Set<String> getCheckNames() {
        // Read-only but live view: names registered later show up, and iteration order is not
        // defined.
        return Collections.unmodifiableSet(register.keySet());
    }

    /**
     *
     * (programmatically) does a run of a sanity check for the passed name
     *
     * @param uniqueCheckName
     *      of a SanityCheck
     *
     * @return an assessment of the outcome of a run, null if there is no such check
     */
    public Assessment runCheck(String uniqueCheckName) {
        if (!checkExists(uniqueCheckName)) {
            return null;
        }

        SanityCheck<?> check = register.get(uniqueCheckName);

        return check.run();
    }

    /**
     * Exposes the passed check in the platform MBean server.
     *
     * @param check the check to expose
     */
    public void registerMBean(SanityCheckMXBean check) {

        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        try {
            // The check name becomes part of the ObjectName, so a name containing characters such
            // as ',' '=' or ':' makes construction fail, which is only logged.
            ObjectName n = new ObjectName("cern.jmx.mgt:type=SanityChecks,name=" + check.getName());
            mbs.registerMBean(check, n);
        } catch (Exception e) {
            logger.warn("Cannot register Check in MBean server : " + e.getMessage());
        }
    }
}
