/*
 * Exercises sanity checks registered with Sanity and reached through the platform MBean server.
 * One collective MBean runs a check by name or all checks together. Each check has its own MBean
 * whose Result and Details reflect its last run. A failing check reports UNAVAILABLE with the
 * exception message, and a run asked for while one is still in progress reports BUSY.
 */
package cern.accsoft.commons.mgt.jmx.sanity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class SanityTest {

    /**
     * Makes a check that either throws with the message "db down" or returns the value 42,
     * assessed OK with a fixed detail text.
     */
    private static SanityCheckRunner<Integer> runner(String name, boolean fail) {
        return new SanityCheckRunner<>() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public SanityCheckResult<Integer> acquireResult() throws Exception {
                if (fail) {
                    throw new IllegalStateException("db down");
                }
                SanityCheckResult<Integer> r = new SanityCheckResult<>();
                r.setResult(42, Assessment.OK, "all 42 rows there");
                return r;
            }
        };
    }

    @Test
    void checksRunByNameAndAllTogetherOverJmx() throws Exception {
        // Each registered check gets its own MBean named after getName, as the ObjectNames below
        // show.
        Sanity.registerSanityCheck(runner("sanityTestGood", false));
        Sanity.registerSanityCheck(runner("sanityTestBad", true));
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName all = new ObjectName("cern.jmx.mgt:type=SanityChecks");
        ObjectName good = new ObjectName("cern.jmx.mgt:type=SanityChecks,name=sanityTestGood");
        ObjectName bad = new ObjectName("cern.jmx.mgt:type=SanityChecks,name=sanityTestBad");

        // Before any run, the per-check Result is UNKNOWN.
        assertEquals("UNKNOWN", mbs.getAttribute(good, "Result"));
        // A run by name returns the assessment as a string and updates that check's Result and
        // Details.
        assertEquals("OK", mbs.invoke(all, "runSanityCheck", new Object[] {"sanityTestGood"},
                new String[] {String.class.getName()}));
        assertEquals("OK", mbs.getAttribute(good, "Result"));
        assertEquals("all 42 rows there", mbs.getAttribute(good, "Details"));

        // Running all returns one result per registered check; containsAll is used rather than
        // equality because, depending on run order, the other test's check may be in the list too.
        String[] results = (String[]) mbs.invoke(all, "runSanityChecks", null, null);
        assertTrue(Arrays.asList(results).containsAll(Arrays.asList("OK", "UNAVAILABLE")));
        assertEquals("UNAVAILABLE", mbs.getAttribute(bad, "Result"));
        // Details holds the exception message after a fixed prefix.
        assertEquals("Cannot obtain sanity check: db down", mbs.getAttribute(bad, "Details"));
        // An unknown check name gives null instead of an exception.
        assertNull(mbs.invoke(all, "runSanityCheck", new Object[] {"noSuchCheck"},
                new String[] {String.class.getName()}));
    }

    @Test
    void aRunAskedWhileTheCheckRunsIsBusy() throws Exception {
        // started tells the test that the first run is inside acquireResult; release holds it
        // there until the second request has been made.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Sanity.registerSanityCheck(new SanityCheckRunner<Integer>() {
            @Override
            public String getName() {
                return "sanityTestSlow";
            }

            @Override
            public SanityCheckResult<Integer> acquireResult() throws Exception {
                started.countDown();
                release.await();
                return null;
            }
        });
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName all = new ObjectName("cern.jmx.mgt:type=SanityChecks");
        Object[] args = {"sanityTestSlow"};
        String[] signature = {String.class.getName()};
        Thread first = new Thread(() -> {
            try {
                mbs.invoke(all, "runSanityCheck", args, signature);
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so the JMX exception is wrapped.
                throw new IllegalStateException(e);
            }
        });
        first.start();
        // Waiting on started makes sure the first run holds the check before the second run is
        // asked for.
        started.await();
        // The second request returns BUSY at once instead of waiting for the first to finish.
        assertEquals("BUSY", mbs.invoke(all, "runSanityCheck", args, signature));
        // Lets the first run finish, then joins so the thread does not outlive the test.
        release.countDown();
        first.join();
    }
}
