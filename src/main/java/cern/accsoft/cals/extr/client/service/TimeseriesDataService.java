package cern.accsoft.cals.extr.client.service;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.commons.remoting.BusinessService;

import java.sql.Timestamp;

/**
 * Remote service for the raw (logged) time series of variables.
 */
public interface TimeseriesDataService extends BusinessService {

    /**
     * @return the points stamped from startTime to endTime, both included, in ascending stamp order
     */
    TimeseriesDataSet getDataInTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime);

    /**
     * @return the last point stamped before the time and not earlier than intervalMs before it, or null
     */
    TimeseriesData getLastDataPriorToTimestampWithinInterval(Variable variable, Timestamp time, long intervalMs);
}
