/*
 * Stand-in for the data-extraction servers and their database, which can't be had here. It loads its data from
 * files (see StandInData), answers the client's remote services (MetaDataService, TimeseriesDataService,
 * DerivationExtractionService, LHCFillDataService) by selecting from them, and exports each over Spring RMI on this
 * machine as <InterfaceSimpleName>-rmiinvoker, traced by the project's tracing executor and aspects.
 */
package cern.accsoft.cals.extr.server.standin;

import cern.accsoft.cals.extr.client.service.DerivationExtractionService;
import cern.accsoft.cals.extr.client.service.LHCFillDataService;
import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.client.service.TimeseriesDataService;
import cern.accsoft.commons.tracing.aop.TracingAspect;
import cern.accsoft.commons.tracing.aop.spi.TracingDetailsWriter;
import cern.accsoft.commons.tracing.aop.spi.TracingIncomingRequestsWriter;
import cern.accsoft.commons.tracing.aop.spi.TracingStatisticsWriter;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.rmi.RmiServiceExporter;

/**
 * Settings (system properties): <code>cals.standin.data</code>, the data folder (default
 * <code>stubs/data/cals</code>), and <code>cals.server.port</code>, the RMI registry port (default 1099), which is
 * also the property the client's <code>logging-pro-server.properties</code> takes its server port from.
 */
public final class ExtractionStandInServer {

    public static final String DATA_PROPERTY = "cals.standin.data";
    public static final String PORT_PROPERTY = "cals.server.port";

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtractionStandInServer.class);

    private static final Class<?>[] SERVICES = { MetaDataService.class, TimeseriesDataService.class,
            DerivationExtractionService.class, LHCFillDataService.class };

    private static List<TracingAspect> aspects;
    private static int testPort;

    private final Registry registry;
    private final List<RmiServiceExporter> exporters = new ArrayList<>();

    private ExtractionStandInServer(Path dataFolder, int port) throws Exception {
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", "localhost");
        }
        StandInServices services = new StandInServices(new StandInData(dataFolder));
        StandInTracingInvocationExecutor executor = new StandInTracingInvocationExecutor();
        executor.setTracingAspects(tracingAspects());
        executor.setTracingLevel("LOCATION");
        executor.afterPropertiesSet();
        registry = LocateRegistry.createRegistry(port);
        try {
            for (Class<?> serviceInterface : SERVICES) {
                RmiServiceExporter exporter = new RmiServiceExporter();
                exporter.setRegistry(registry);
                exporter.setServiceInterface(serviceInterface);
                exporter.setService(services);
                exporter.setServiceName(serviceInterface.getSimpleName() + "-rmiinvoker");
                exporter.setRemoteInvocationExecutor(executor);
                exporter.afterPropertiesSet();
                exporters.add(exporter);
            }
        } catch (Exception e) {
            stop();
            throw e;
        }
        LOGGER.info("Extraction stand-in server on port {} with the data of {}", port, dataFolder);
    }

    /**
     * The aspects are made once per process, since each registers an MBean under a fixed name.
     */
    private static synchronized List<TracingAspect> tracingAspects() {
        if (aspects == null) {
            aspects = new ArrayList<>(List.of(new TracingStatisticsWriter(), new TracingDetailsWriter(),
                    new TracingIncomingRequestsWriter()));
        }
        return aspects;
    }

    /**
     * Starts a server on the registry port with the data of the folder.
     */
    public static ExtractionStandInServer start(Path dataFolder, int port) throws Exception {
        return new ExtractionStandInServer(dataFolder, port);
    }

    /**
     * For tests: starts a server with the data folder of the settings on a free port of this machine, and sets
     * <code>cals.server.port</code> to it. The port is chosen once per process and reused by later starts, because
     * the client keeps the server address of its first call.
     */
    public static synchronized ExtractionStandInServer startOnFreePort() throws Exception {
        if (testPort == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                testPort = socket.getLocalPort();
            }
            System.setProperty(PORT_PROPERTY, String.valueOf(testPort));
        }
        return start(dataFolder(), testPort);
    }

    private static Path dataFolder() {
        return Path.of(System.getProperty(DATA_PROPERTY, "stubs/data/cals"));
    }

    /**
     * Unexports the services and the registry.
     */
    public void stop() {
        for (RmiServiceExporter exporter : exporters) {
            try {
                exporter.destroy();
            } catch (RemoteException e) {
                LOGGER.warn("Cannot unexport a service", e);
            }
        }
        try {
            UnicastRemoteObject.unexportObject(registry, true);
        } catch (NoSuchObjectException e) {
            LOGGER.warn("Cannot unexport the registry", e);
        }
    }

    public static void main(String[] args) throws Exception {
        start(dataFolder(), Integer.getInteger(PORT_PROPERTY, Registry.REGISTRY_PORT));
        System.out.println("Extraction stand-in server running; stop it with Ctrl-C");
        Thread.currentThread().join();
    }
}
