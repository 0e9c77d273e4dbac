/*
 * Drives the Tracer from getInstance through its JMX attributes. The tracing level is set and read
 * back in normalised form, and switching running mode back on shows as RUNNING status. The level
 * and running mode are restored in finally because the same instance is used beyond this test.
 */
package cern.accsoft.commons.tracing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class TracerTest {

    @Test
    void levelRunningModeAndStatusOverJmx() throws Exception {
        Tracer tracer = Tracer.getInstance();
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("cern.accsoft.commons.tracing:name=Tracer");
        String level = tracer.getTracingLevel();
        try {
            mbs.setAttribute(name, new Attribute("TracingLevel", "user"));
            // Lower-case input is accepted and reported in upper case.
            assertEquals("USER", mbs.getAttribute(name, "TracingLevel"));
            mbs.setAttribute(name, new Attribute("TracingLevel", "bogus"));
            // An unknown level falls back to DOMAIN.
            assertEquals("DOMAIN", mbs.getAttribute(name, "TracingLevel"));

            mbs.setAttribute(name, new Attribute("RunningMode", false));
            assertEquals(false, mbs.getAttribute(name, "RunningMode"));
            mbs.setAttribute(name, new Attribute("RunningMode", true));
            assertEquals("RUNNING", mbs.getAttribute(name, "Status"));
        } finally {
            tracer.setTracingLevel(level);
            tracer.setRunningMode(true);
        }
    }
}
