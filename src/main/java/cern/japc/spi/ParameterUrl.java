package cern.japc.spi;

import java.io.Serializable;

/**
 * A parameter URL: <code>[protocol://[service]/]device/property[#field]</code>.
 */
public interface ParameterUrl extends Serializable {

    String getProtocolName();

    String getServiceName();

    String getDeviceName();

    String getPropertyName();

    String getFieldName();

    boolean hasFieldName();

    /**
     * @return <code>device/property[#field]</code>
     */
    String getParameterName();

    /**
     * @return <code>device/property</code>
     */
    String getDevicePlusProperty();

    /**
     * @return whether protocol and service are given
     */
    boolean isFull();

    boolean isDimParameter();

    ParameterUrl cloneWithoutField();
}
