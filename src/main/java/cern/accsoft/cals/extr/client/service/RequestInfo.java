package cern.accsoft.cals.extr.client.service;

import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;

import java.io.Serializable;

/**
 * Who asks for data (application and client name) and where the data should be read from.
 */
public class RequestInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String appName;
    private final String clientName;
    private final DataLocationPreferences dataLocationPreferences;

    public RequestInfo(String appName, String clientName, DataLocationPreferences dataLocationPreferences) {
        this.appName = appName;
        this.clientName = clientName;
        this.dataLocationPreferences = dataLocationPreferences;
    }

    public String getAppName() {
        return appName;
    }

    public String getClientName() {
        return clientName;
    }
}
