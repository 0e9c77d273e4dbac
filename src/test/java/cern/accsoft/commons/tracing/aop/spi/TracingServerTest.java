/*
 * Exports a small echo service over RMI with its calls passing through TracingInvocationExecutor,
 * then checks where each traced call ends up. The outputs are per-client MBeans, CSV and log
 * files, a statistics file written on demand, and a UDP datagram for failures. Setup picks free
 * ports, points the log-server and remoting properties at them, and wires the executor before the
 * exporter. Both are torn down after all tests, which share the executor and the statistics writer
 * through static fields.
 */
package cern.accsoft.commons.tracing.aop.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.accsoft.commons.remoting.BusinessService;
import cern.accsoft.commons.remoting.ServiceLocator;
import cern.accsoft.commons.tracing.TracingInvocationExecutor;
import cern.accsoft.commons.tracing.TracingNamedParameter;
import cern.accsoft.commons.tracing.TracingValueConverter;
import cern.accsoft.commons.tracing.aop.spi.stats.ClientRequestInfoStatistics;
import cern.accsoft.commons.tracing.aop.spi.stats.ClientRequestInfoStatisticsMap;
import cern.accsoft.commons.tracing.requests.impl.ClientRequestInfoFactory;
import cern.accsoft.commons.tracing.util.ClientInfoUtils;
import cern.accsoft.commons.util.proc.ProcessInfo;
import cern.accsoft.commons.util.proc.ProcUtils;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.remoting.rmi.RmiServiceExporter;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * The host's part: a service exported over RMI with the tracing executor and its four aspects; the client reaches it
 * through ServiceLocator. The aspects write under tracing/ in the working directory.
 */
class TracingServerTest {

    /**
     * The remote contract: echo returns its argument with a prefix, and fail always throws.
     */
    public interface EchoService extends BusinessService {
        String echo(String text);

        String fail(String text);
    }

    /**
     * echo names its parameter "text" for tracing, which is what the details file shows as
     * [text=...]; fail carries no such name.
     */
    public static class EchoServiceImpl implements EchoService {
        @Override
        public String echo(@TracingNamedParameter("text") String text) {
            try {
                Thread.sleep(5); // a call that takes time: its finish comes after its start
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the interrupted sleep cleared.
                Thread.currentThread().interrupt();
            }
            return "echo:" + text;
        }

        @Override
        public String fail(String text) {
            throw new IllegalStateException("failed on " + text);
        }
    }

    /**
     * Domain shared by every tracing MBean name built below.
     */
    private static final String PREFIX = "cern.accsoft.commons.tracing:";
    private static final MBeanServer MBS = ManagementFactory.getPlatformMBeanServer();

    /**
     * Local UDP socket whose port is given as cmw.log.server, so error lines sent there can be
     * read back.
     */
    private static DatagramSocket logServer;
    private static RmiServiceExporter exporter;
    private static TracingInvocationExecutor executor;
    private static TracingStatisticsWriter stats;

    @BeforeAll
    static void startServer() throws Exception {
        int rmiPort;
        // Opening and closing a socket on port 0 yields a free port for the RMI registry; it stays
        // free only until something else takes it.
        try (ServerSocket s = new ServerSocket(0)) {
            rmiPort = s.getLocalPort();
        }
        logServer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Five-second limit, so the receive in the failure test throws instead of blocking
        // forever.
        logServer.setSoTimeout(5000);
        // Set before the executor and exporter are built, naming the ports just chosen.
        System.setProperty("cmw.log.server", "localhost:" + logServer.getLocalPort());
        System.setProperty("java.rmi.server.hostname", "localhost");
        System.setProperty("remoting.server.urls", "rmi://localhost:" + rmiPort);

        executor = new TracingInvocationExecutor();
        // Arguments and results are rendered with String.valueOf, so a traced result is the raw
        // return text that the resultValue check expects.
        executor.setTracingConverter(new TracingValueConverter() {
            @Override
            public String getArgumentValue(Object o, String action) {
                return String.valueOf(o);
            }

            @Override
            public String getResultValue(Object o, String action) {
                return String.valueOf(o);
            }
        });
        // Kept in a field so tests can trigger a write, read its file and toggle the hourly job.
        stats = new TracingStatisticsWriter();
        executor.setTracingAspects(new ArrayList<>(List.of(stats, new TracingDetailsWriter(),
                new TracingIncomingRequestsWriter(), new TracingDetailsKeyValuePairWriter())));
        // The level is set before afterPropertiesSet, which is called once all setters have run.
        executor.setTracingLevel("LOCATION");
        executor.afterPropertiesSet();

        exporter = new RmiServiceExporter();
        exporter.setServiceInterface(EchoService.class);
        exporter.setService(new EchoServiceImpl());
        exporter.setServiceName("EchoService-rmiinvoker");
        exporter.setRegistryPort(rmiPort);
        // Every incoming RMI call is run by the tracing executor, which hands it on to the
        // service.
        exporter.setRemoteInvocationExecutor(executor);
        exporter.afterPropertiesSet();
    }

    @AfterAll
    static void stopServer() throws Exception {
        // Unexports first, then stops the statistics job, then closes the socket.
        exporter.destroy();
        stats.setStatsWriting(false);
        logServer.close();
    }

    private static String valid(String label, String value) {
        // Names in MBean paths and CSV rows are compared in lower case.
        return ClientInfoUtils.getValidValue(label, value).toLowerCase();
    }

    @Test
    void callIsTracedUnderTheClientIdIntoCollectorsAndFiles() throws Exception {
        // A value unique to this run, so matches in files kept from earlier runs can only come
        // from this call.
        String nonce = "n" + System.nanoTime();
        // The call crosses RMI through ServiceLocator, so the client id travels with it.
        assertEquals("echo:" + nonce, ServiceLocator.getService(EchoService.class).echo(nonce));

        // the client id sent by the context's invocationFactory gives application, user and host
        ProcessInfo pi = ProcUtils.get().getProcessInfo();
        String app = valid("application", pi.getApplicationName());
        String user = valid("user", System.getProperty("user.name"));
        String host = valid("location", pi.getHostName());
        // The per-client MBean path nests application, user and locations, with the host as the
        // name.
        CompositeData last = (CompositeData) MBS.getAttribute(new ObjectName(PREFIX + "type=requests.applications."
                + app + ".users." + user + ".locations,name=" + host), "LastFinishedRequest");
        assertEquals("echo", last.get("action"));
        assertEquals("echo:" + nonce, last.get("resultValue"));
        // Besides the per-host entry, aggregate MBeans exist at domain, application and user
        // level.
        assertTrue(MBS.isRegistered(new ObjectName(PREFIX + "type=requests,name=Domain")));
        assertTrue(MBS.isRegistered(new ObjectName(PREFIX + "type=requests.applications,name=" + app)));
        assertTrue(MBS.isRegistered(new ObjectName(PREFIX + "type=requests.applications." + app
                + ".users,name=" + user)));

        String details = Files.readString(Path.of("tracing/details/request_details.csv"));
        // The details CSV starts with its header, and a row holds application, user, host and
        // action in that order.
        assertTrue(details.startsWith("utc_time,server_application"));
        assertTrue(details.contains("," + app + "," + user + "," + host + ",echo,"));
        assertTrue(details.contains(",[text=" + nonce + "]\n"));
        // The incoming-requests log writes arguments as JSON keyed by parameter name.
        assertTrue(Files.readString(Path.of("tracing/incoming_requests.log")).contains("{\"text\": \"" + nonce + "\"}"));

        stats.writeStatistics(); // what the hourly job does
        String file = stats.getLastFileStatsWritten();
        // The file name carries two 12-digit stamps and UTC.
        assertTrue(file.matches("tracing/statistics/request_stats_between_\\d{12}-\\d{12}_UTC\\.csv"), file);
        assertTrue(Files.readString(Path.of(file)).contains(app));
        // one call: its first and its last finish are both start + elapsed
        String[] row = Files.readAllLines(Path.of(file)).stream().filter(l -> l.contains(",echo,")).findFirst()
                .get().split(",");
        assertEquals(row[1], row[0]);
    }

    @Test
    void argumentsOfAServiceThatOverridesToStringAreTracedByPosition() throws Exception {
        String nonce = "n" + System.nanoTime();
        // An anonymous subclass with its own toString; echo itself is not overridden.
        EchoService service = new EchoServiceImpl() {
            @Override
            public String toString() {
                return "echo service";
            }
        };
        // Called on the executor directly, with no RMI and no client id.
        executor.invoke(new RemoteInvocation("echo", new Class<?>[] {String.class}, new Object[] {nonce}), service);
        String details = Files.readString(Path.of("tracing/details/request_details.csv"));
        // Here the argument is labelled by position, param0, not by the annotation's name.
        assertTrue(details.contains(",[param0=" + nonce + "]\n"), details);
    }

    @Test
    void statisticsBeingListedAreNotDisturbedByANewClient() {
        // A fresh map, independent of the running server.
        ClientRequestInfoStatisticsMap map = new ClientRequestInfoStatisticsMap();
        map.add(ClientRequestInfoFactory.newClientRequestInfo("a", "u", "h", "echo"));
        map.add(ClientRequestInfoFactory.newClientRequestInfo("b", "u", "h", "echo"));
        // An iterator is taken and advanced before a third client is added; a
        // ConcurrentModificationException or a lost entry on the next call would fail the test.
        Iterator<ClientRequestInfoStatistics> listed = map.getStats().iterator();
        listed.next();
        map.add(ClientRequestInfoFactory.newClientRequestInfo("c", "u", "h", "echo"));
        assertNotNull(listed.next());
    }

    @Test
    void enablingTheStatisticsAgainReplacesTheHourlyJob() throws Exception {
        // The scheduler field is private, so it is read through reflection.
        Field scheduler = TracingStatisticsWriter.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        ScheduledExecutorService first = (ScheduledExecutorService) scheduler.get(stats);
        // Enabling while already enabled shuts the old scheduler down rather than leaving two jobs
        // running.
        stats.setStatsWriting(true); // once more while it runs, as over JMX
        assertTrue(first.isShutdown());
        stats.setStatsWriting(false);
        // Disabling shuts down the scheduler then current.
        assertTrue(((ScheduledExecutorService) scheduler.get(stats)).isShutdown());
        // Left enabled afterwards; stopServer turns it off.
        stats.setStatsWriting(true);
        assertTrue(stats.getStatsWriting());
    }

    @Test
    void failingCallIsRecordedWithItsException() throws Exception {
        // Takes the first service that getAllServices returns, again reached over RMI.
        EchoService service = ServiceLocator.getAllServices(EchoService.class).get(0);
        // The exception reaches the client with its original type and message.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> service.fail("x"));
        assertEquals("failed on x", e.getMessage());

        // The last failure is kept at domain level with its exception class and stack trace.
        CompositeData failed = (CompositeData) MBS.getAttribute(new ObjectName(PREFIX + "type=requests,name=Domain"),
                "LastFailedRequest");
        assertEquals(IllegalStateException.class.getName(), failed.get("exceptionClass"));
        assertTrue(failed.get("exceptionStackTrace").toString().contains("EchoServiceImpl.fail"));

        // errors go to the central log server
        DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
        // Blocks until a datagram arrives or the five-second timeout set in startServer runs out.
        logServer.receive(packet);
        String line = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
        // The line begins with a fixed prefix, then carries fields as key=value pairs separated by
        // semicolons.
        assertTrue(line.startsWith("TRACING|COMPONENT|"), line);
        assertTrue(line.contains(";clientAction=fail;"), line);
        assertTrue(line.contains(";exceptionClass=java.lang.IllegalStateException;exceptionMessage=failed on x;"), line);
    }
}
