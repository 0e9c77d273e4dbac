/*
 * Keeps one request collector for each client application, user and location, keyed by those names
 * joined with dots. Additions and removals are announced to listeners as NEW and EXPIRED property
 * change events, which CacheJMXControl turns into MBean registration and unregistration. Lookups
 * create missing collectors until 100000 are stored and then refuse new keys. Once a second
 * collector exists, a daily background task removes collectors whose last added request started at
 * least the configured number of days ago. Its public methods synchronize on the cache itself.
 */
package cern.accsoft.commons.tracing.requests.impl;

import cern.accsoft.commons.tracing.TracingConstants;
import cern.accsoft.commons.tracing.requests.ClientRequestInfoCollector;
import cern.accsoft.commons.tracing.requests.ClientRequestInfoCollectorCache;
import cern.accsoft.commons.util.concurrent.DefaultThreadFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientRequestInfoCollectorCacheImpl extends HashMap<String, ClientRequestInfoCollector> implements
        ClientRequestInfoCollectorCache {

    /**
     * Events carry this cache as their source and reach listeners added through addListener on the
     * thread that changed the map.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /** generated serial id */
    private static final long serialVersionUID = -6704030217130268704L;

    /** logger */
    private static final Log LOGGER = LogFactory.getLog(ClientRequestInfoCollectorCacheImpl.class);

    /** maximal capacity for the collectors cache */
    private static final int MAXIMAL_CAPACITY = 100000;

    /** Property change event names */
    public static final String NEW_COLLECTOR = "NEW";
    public static final String EXPIRED_COLLECTOR = "EXPIRED";

    /** scheduler for cleaning inactive collectors */
    private ScheduledExecutorService scheduler;

    /**
     * Allows the {@link ClientRequestInfoCollectorCacheImpl} to have a reference on the object which listen for changes
     * (JMX).
     *
     * @param listener
     */
    public void addListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * Catches everything because the scheduled executor does not run a periodic task again after
     * it throws, which would stop all later cleaning.
     */
    class CleanMBeans implements Runnable {
        @Override
        public void run() {
            try {
                cleanInactiveCollectors();
            } catch (Exception e) {
                e.printStackTrace();
                LOGGER.error(e.getMessage());
            }
        }
    }

    /**
     * Days without new requests after which a collector is removed.
     */
    private int timeToLiveDays = TracingConstants.DEFAULT_REQUEST_MBEANS_TIME_TO_LIVE_DAYS;

    /**
     * Runs on the scheduler thread under the same lock as lookups and remove, so those calls
     * cannot change the map while it is being scanned.
     */
    synchronized void cleanInactiveCollectors() {
        // Converts days to milliseconds in long arithmetic because of 86400L. For example, 30 days
        // gives 1000 * 86400 * 30 = 2,592,000,000 ms, which is above the int maximum.
        long timeToLiveMillis = 1000 * 86400L * timeToLiveDays;
        List<String> expiredKeys = new ArrayList<String>();

        for (String key : keySet()) {
            if (!key.toLowerCase().equals("")) { // don't clean the Domain MBean
                ClientRequestInfoCollector collector = get(key);
                // Age is measured from the start time of the last added request. With 30 days, a
                // request that started 31 days ago expires its collector.
                long timeFromLastStartTime = System.currentTimeMillis()
                        - collector.getLastAddedRequest().getStartTimeMillis();
                if (timeFromLastStartTime >= timeToLiveMillis) {
                    expiredKeys.add(key);
                }
            }
        }
        // Keys are removed after the scan, since removing during keySet iteration would throw
        // ConcurrentModificationException. Each call goes through the overridden remove and so
        // fires an EXPIRED event.
        for (String key : expiredKeys) {
            remove(key);
        }
    }

    @Override
    public synchronized int getTimeToLiveMBeansDays() {
        return timeToLiveDays;
    }

    @Override
    public synchronized void setTimeToLiveMBeansDays(int timeToLiveMBeanDays) {
        // Values of 1 or less are ignored without error, and the previous time to live is kept.
        if (timeToLiveMBeanDays > 1) {
            this.timeToLiveDays = timeToLiveMBeanDays;
        }
    }

    @Override
    public synchronized int getCollectorsCount() {
        return size();
    }

    @Override
    public synchronized ClientRequestInfoCollector getCollectorOrCreateIfNotExist(String clientApplication,
            String clientUser, String clientLocation) {
        StringBuilder keyBuilder = new StringBuilder();
        // Null names are left out: app1 with user usr1 and no location gives the key app1.usr1,
        // and all three null give the empty key that the cleaner skips.
        keyBuilder.append((clientApplication != null) ? clientApplication : "");
        keyBuilder.append((clientUser != null) ? "." + clientUser : "");
        keyBuilder.append((clientLocation != null) ? "." + clientLocation : "");
        String key = keyBuilder.toString();

        // Once full, only new collectors are refused; existing ones are still fetched.
        if (size() < MAXIMAL_CAPACITY || containsKey(key)) {
            if (!containsKey(key)) {
                ClientRequestInfoCollector collector = new ClientRequestInfoCollectorImpl(clientApplication,
                        clientUser, clientLocation);
                // super.put fires no event, so listeners learn of the new collector only from the
                // NEW event on the next line.
                super.put(key, collector);
                // The old value is null, so CacheJMXControl only registers the collector and has
                // nothing to unregister.
                pcs.firePropertyChange(NEW_COLLECTOR, null, collector);
            }

            // once there is more than the Domain collector, start the daily cleaning thread
            if (size() > 1) {
                // The scheduler is created once and never replaced, so later calls with more than
                // one collector start no extra task.
                if (scheduler == null) {
                    // A daemon thread, so the cleaning does not keep the process from exiting.
                    scheduler = Executors.newScheduledThreadPool(1,
                            new DefaultThreadFactory("TracingCollectorsCleaner-thread-", true));
                    // The first cleaning runs one day after the second collector appears, and then
                    // once every day.
                    scheduler.scheduleAtFixedRate(new CleanMBeans(), 1, 1, TimeUnit.DAYS);
                    LOGGER.info("More than Domain MBean found: Starting scheduler for cleaning " + //
                            "unactive objects after " + timeToLiveDays + " days " + //
                            "(timeToLive parameter is configurable and can also be changed on the fly via JMX). " + //
                            "Runs everyday.");
                }
            }
            // Returns either the existing collector or the one just stored.
            return super.get(key);
        } else {
            LOGGER.error("The cache has reached its maximal capacity. " + "Review your configurations or ask support.");
            throw new RuntimeException(
                    "The cache has reached its maximal capacity. " + "Review your configurations or ask support.");
        }
    }

    @Override
    public synchronized ClientRequestInfoCollector remove(Object key) {
        ClientRequestInfoCollector removedCollector = super.remove(key);
        // Fired even when the key was absent. The new value is then null, and CacheJMXControl only
        // logs a warning.
        pcs.firePropertyChange(EXPIRED_COLLECTOR, null, removedCollector);
        return removedCollector;
    }

}
