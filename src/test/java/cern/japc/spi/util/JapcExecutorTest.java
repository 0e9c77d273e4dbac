/*
 * Checks that the shared executor runs submitted tasks. It also checks that the executor registers
 * a platform MBean whose attributes mirror its pool size, its buffer size and its saturation
 * policy.
 */
package cern.japc.spi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class JapcExecutorTest {

    @Test
    void runsTasksAndShowsItsMBean() throws Exception {
        JapcExecutor executor = JapcExecutor.get();
        // Each of the three tasks counts the latch down once, and the five-second wait fails the
        // test if any task never runs.
        CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            executor.execute(done::countDown);
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));

        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("cern.japc:type=core,name=updateDelivery");
        assertEquals(executor.getMaximumPoolSize(), server.getAttribute(name, "MaxThreadPoolSize"));
        assertEquals(executor.getRequestBufferMaxSize(), server.getAttribute(name, "MaxBufferSize"));
        // The saturation policy is exposed as the plain text DISCARD.
        assertEquals("DISCARD", server.getAttribute(name, "SaturationPolicy"));
    }
}
