/*
 * Creates an empty TimeseriesDataSetImpl with its variable name already set; the private
 * constructor leaves only the static method.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;

/**
 * Creates empty data sets.
 */
public final class TimeseriesDataSetFactory {

    private TimeseriesDataSetFactory() {
    }

    /**
     * The result is a TimeseriesDataSetImpl.
     */
    public static TimeseriesDataSet newTimeseriesDataSet(String variableName) {
        TimeseriesDataSetImpl dataSet = new TimeseriesDataSetImpl();
        dataSet.setVariableName(variableName);
        return dataSet;
    }
}
