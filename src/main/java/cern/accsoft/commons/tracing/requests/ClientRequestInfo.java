package cern.accsoft.commons.tracing.requests;

import java.util.Date;
import java.util.Map;

/**
 * The interface to keep track of client's requests.
 */
public interface ClientRequestInfo extends ClientRequestInfoDataType {

    String getClientApplication();

    String getClientUser();

    String getClientLocation();

    String getAction();

    Date getFinishTime();

    long getFinishTimeMillis();

    Date getStartTime();

    /**
     * The statistics use start plus elapsed time as the finish time of a request.
     */
    long getStartTimeMillis();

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

    /**
     * The statistics count a request as an exception when this returns true.
     */
    boolean hasError();

    String getExceptionClass();

    String getExceptionStackTrace();

    String getExceptionMessage();

    /**
     * Sets a property of this request.
     *
     * @param name
     * @param value
     */
    void setProperty(String name, String value);

    /**
     * This records the failure of the request, which its exception getters then report.
     */
    void setException(Throwable t);

    void setResultValue(String returnValue);

    void addNewArgument(String name, String value);
}
