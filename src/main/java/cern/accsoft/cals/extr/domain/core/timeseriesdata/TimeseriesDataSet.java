package cern.accsoft.cals.extr.domain.core.timeseriesdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * The data of one variable, in ascending stamp order.
 */
public interface TimeseriesDataSet extends List<TimeseriesData>, Serializable {

    void addTimeSeriesData(TimeseriesData data);

    TimeseriesData getTimeSeriesData(int index);

    /**
     * The point at exactly this stamp, or null.
     */
    TimeseriesData getTimeseriesData(Timestamp stamp);

    /**
     * The point at this stamp or else the last one before it, or null.
     */
    TimeseriesData getTimeseriesDataOrLast(Timestamp stamp);

    String getVariableName();
}
