package cern.accsoft.commons.tracing.requests;

import java.util.Date;
import java.util.Map;

/**
 * This is the read-only view of a request. ClientRequestInfo adds hasError and the setters.
 */
public interface ClientRequestInfoDataType {

    String getClientApplication();

    String getClientUser();

    String getClientLocation();

    String getAction();

    Date getFinishTime();

    long getFinishTimeMillis();

    Date getStartTime();

    long getStartTimeMillis();

    /**
     * Elapsed time is in milliseconds.
     */
    long getElapsedTimeMillis();

    /**
     * @return the status of the request.
     */
    String getStatus();

    Map<String, String> getNamedArguments();

    /**
     * Other properties to be used freely.
     *
     * @return the properties of the request.
     */
    Map<String, String> getProperties();

    String getResultValue();

    String getExceptionClass();

    String getExceptionStackTrace();

    String getExceptionMessage();
}
