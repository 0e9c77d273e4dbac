// Stand-in for the JMX-directory client bootstrap, which registers the application's JMX server in a directory
// service that can't be had here. It only logs the registration it would make.
package cern.accsoft.commons.jmxdirectory.client;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JmxBootstrap {

    private static final Logger LOGGER = LoggerFactory.getLogger(JmxBootstrap.class);

    private JmxBootstrap() {
    }

    public static void start(String applicationName, Map<String, String> properties) {
        LOGGER.info("JMX directory registration of {} with {} (stand-in: not registered)", applicationName,
                properties);
    }
}
