/*
 * Starts a server and calls it through ServiceLocator for two different applications. JMX then
 * shows whether the server's request tracer recorded each call under that call's own application,
 * user and host.
 */
package cern.accsoft.cals.extr.client.service.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;
import cern.accsoft.cals.extr.server.standin.ExtractionStandInServer;
import cern.accsoft.commons.tracing.util.ClientInfoUtils;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.List;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.junit.jupiter.api.Test;

class ServiceLocatorTest {

    @Test
    void callCarriesTheCallersRequestInfoToTheServersTracer() throws Exception {
        ExtractionStandInServer server = ExtractionStandInServer.startOnFreePort();
        try {
            // The host part of the MBean name is the local host name as ClientInfoUtils cleans it,
            // in lower case.
            String host = ClientInfoUtils.getValidValue("location", InetAddress.getLocalHost().getHostName())
                    .toLowerCase();
            // Two applications in turn show that each service carries its own RequestInfo rather
            // than the one from the first call.
            for (String app : List.of("locatorapp1", "locatorapp2")) {
                RequestInfo info = new RequestInfo(app, app + "-user", DataLocationPreferences.LDB_PRO);
                MetaDataService service = ServiceLocator.getService(MetaDataService.class, info);
                assertEquals(1, service.getVariablesWithNameInListofStrings(List.of("BEAM1:INTENSITY")).size());

                ObjectName location = new ObjectName("cern.accsoft.commons.tracing:type=requests.applications." + app
                        + ".users." + app + "-user.locations,name=" + host);
                CompositeData last = (CompositeData) ManagementFactory.getPlatformMBeanServer().getAttribute(location,
                        "LastFinishedRequest");
                // The recorded action is the called method's name in lower case.
                assertEquals("getvariableswithnameinlistofstrings", last.get("action"));
            }
        } finally {
            // Placed in finally so the server stops even when an assertion fails.
            server.stop();
        }
    }
}
