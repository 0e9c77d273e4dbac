/*
 * Starts a Spring context that holds a plain bean and an ApplicationMBeanExporter whose beans map
 * links a JMX object name to that bean's name. It then reads the bean through the platform MBean
 * server and checks that the registration ends when the context closes.
 */
package cern.accsoft.commons.util.jmx.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.management.ManagementFactory;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;

class ApplicationMBeanExporterTest {

    /**
     * Under the standard MBean naming rule, Counter implementing CounterMBean exposes getCount as
     * the read-only attribute Count.
     */
    public interface CounterMBean {
        int getCount();
    }

    public static class Counter implements CounterMBean {
        @Override
        public int getCount() {
            return 7;
        }
    }

    @Test
    void exportsContextBeanThroughRegistry() throws Exception {
        String name = "cern.accsoft.test:type=Counter";
        GenericApplicationContext ctx = new GenericApplicationContext();
        ctx.registerBeanDefinition("counter", new RootBeanDefinition(Counter.class));
        RootBeanDefinition exporter = new RootBeanDefinition(ApplicationMBeanExporter.class);
        exporter.getPropertyValues().add("beans", Map.of(name, "counter"));
        ctx.registerBeanDefinition("exporter", exporter);
        ctx.refresh();

        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName on = new ObjectName(name);
        assertEquals(7, mbs.getAttribute(on, "Count"));
        ctx.close();
        // Closing the context unregisters the name again.
        assertFalse(mbs.isRegistered(on));
    }
}
