package cern.accsoft.commons.mgt.jmx.sanity;

import cern.accsoft.commons.mgt.jmx.sanity.impl.SanityCheckFactoryImpl;
import cern.accsoft.commons.mgt.jmx.sanity.impl.SanityCheckImpl;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows you to have a sanity operation within your code: you can implement your own custom code and return an
 * assessment on the state of your production system. The result can be: OK, ERROR, UNAVAILABLE. This sanity operation
 * is a JMX operation exposed on domain "cern.jmx.mgt:type=SanityChecks,name=checkname"
 *
 */
public class Sanity implements SanityMXBean {

    /**
     * Logger
     */
    private static Logger logger = LoggerFactory.getLogger(Sanity.class);

    /**
     * the register of SanityChecks
     */
    static SanityCheckFactoryImpl factory;

    /**
     * the singleton instance
     */
    private static Sanity INSTANCE;

    /**
     *
     * @return the instance of this class
     */
    static synchronized Sanity get() {
        // The first call creates the singleton and registers it in the platform MBean server;
        // later calls reuse it. Synchronized so that threads registering their first checks at
        // the same time share one instance and one factory.
        if (INSTANCE == null) {
            INSTANCE = new Sanity();
            INSTANCE.registerSanityOperation();
        }
        return INSTANCE;
    }

    /**
     * Don't call this. Use Sanity.get() to obtain a singleton.
     */
    private Sanity() {
        // The factory is static but created here, so it exists only after get() has built the
        // instance.
        factory = new SanityCheckFactoryImpl();
    }

    /**
     * @param sanityCheck
     *            get Your sanity Check
     */
    public static SanityCheck<?> registerSanityCheck(SanityCheckRunner<?> sanityCheck) {
        get();
        SanityCheckImpl<?> c = new SanityCheckImpl<>(sanityCheck);
        // A duplicate name makes register throw IllegalStateException before the MBean is exposed,
        // so a duplicate never reaches the MBean server.
        factory.register(c);
        factory.registerMBean(c);
        return c;
    }

    /**
     * Run all the SanityChecks in a loop.
     *
     * @return a List of assessments, the order is undefined.
     */
    @Override
    public List<Assessment> runSanityChecks() {
        ArrayList<Assessment> result = new ArrayList<>();
        for (String name : factory.getCheckNames()) {
            result.add(factory.runCheck(name));
        }
        return result;
    }

    /**
     * just register the class as an operation on this MBean
     */
    void registerSanityOperation() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        try {
            ObjectName n = new ObjectName("cern.jmx.mgt:type=SanityChecks");
            mbs.registerMBean(this, n);

        } catch (Exception e) {
            logger.warn("Cannot register Check in MBean server : " + e.getMessage());
        }
    }

    // --- public API of JMX operation
    @Override
    public List<String> getCheckNames() {
        // Copied so the JMX client gets a plain list, not a live view of the registry.
        return new ArrayList<>(factory.getCheckNames());
    }

    @Override
    public Assessment runSanityCheck(String name) {
        return factory.runCheck(name);
    }

}
