package cern.accsoft.commons.tracing.requests;

public interface ClientRequestInfoCollectorCache {

    /**
     * Null names are allowed and are left out of the key.
     */
    ClientRequestInfoCollector getCollectorOrCreateIfNotExist(String applicationName, String userName,
            String locationName);

    int getCollectorsCount();

    /**
     * Number of days without new requests after which a collector is removed.
     */
    int getTimeToLiveMBeansDays();

    /**
     * Values of 1 or less are ignored.
     */
    void setTimeToLiveMBeansDays(int timeToLiveMBeanDays);
}
