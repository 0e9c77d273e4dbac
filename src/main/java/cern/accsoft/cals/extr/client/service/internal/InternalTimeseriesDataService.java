package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.Filter;

import java.sql.Timestamp;
import java.util.Map;

/**
 * The data calls of {@link OutputAutomator}. Windows include both ends; "last data prior" means the last point
 * stamped before the time, not earlier than the search interval before it. A null filter passes every point.
 */
interface InternalTimeseriesDataService {

    TimeseriesData getLastDataPriorToNowWithinDefaultInterval(Variable variable);

    TimeseriesData getLastDataPriorToTimestampWithinDefaultInterval(Variable variable, Timestamp time);

    TimeseriesData getLastDataPriorToNowWithinUserInterval(Variable variable, LoggingTimeInterval interval);

    TimeseriesData getLastDataPriorToTimestampWithinUserInterval(Variable variable, Timestamp time,
            LoggingTimeInterval interval);

    TimeseriesDataSet getDataInTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime);

    TimeseriesDataSet getDataInFixedIntervals(Variable variable, Timestamp startTime, Timestamp endTime,
            TimescalingProperties timescaleProperties);

    TimeseriesDataSet getDataInFixedIntervalsFiltered(Variable variable, Timestamp startTime, Timestamp endTime,
            TimescalingProperties timescaleProperties, Filter filter);

    /**
     * @return for each stamp of the given series, the variable's point at or before it, moved to that stamp
     */
    TimeseriesDataSet getDataAlignedToTimestamps(Variable variable, TimeseriesDataSet timestamps);

    /**
     * @return the data in the window, or else the last point before it within the interval
     */
    TimeseriesDataSet getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(Variable variable,
            Timestamp startTime, Timestamp endTime, LoggingTimeInterval interval);

    TimeseriesDataSet getDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFiltered(Variable variable,
            Timestamp startTime, Timestamp endTime, LoggingTimeInterval interval, Filter filter);

    TimeseriesDataSet getDataInTimeWindowFilteredByFundamentals(Variable variable, Timestamp startTime,
            Timestamp endTime, VariableSet fundamentals);

    TimeseriesDataSet getDataInTimeWindowFiltered(Variable variable, Timestamp startTime, Timestamp endTime,
            Filter filter);

    MultiColumnTimeseriesDataSet getMultiColumnDataInFixedIntervals(VariableSet variables, Timestamp startTime,
            Timestamp endTime, TimescalingProperties timescaleProperties);

    MultiColumnTimeseriesDataSet getMultiColumnDataInFixedIntervalsFiltered(VariableSet variables,
            Timestamp startTime, Timestamp endTime, TimescalingProperties timescaleProperties, Filter filter);

    MultiColumnTimeseriesDataSet getMultiColumnDataAlignedToTimestamps(VariableSet variables,
            TimeseriesDataSet timestamps);

    /**
     * @param alignToStartTime whether a single point found before the window is moved to its start
     */
    MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(
            VariableSet variables, Timestamp startTime, Timestamp endTime, LoggingTimeInterval interval,
            boolean alignToStartTime);

    MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFiltered(
            VariableSet variables, Timestamp startTime, Timestamp endTime, LoggingTimeInterval interval,
            boolean alignToStartTime, Filter filter);

    /**
     * Each variable is filtered by its value filter (if any) and by the fundamentals.
     */
    MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowFilteredByFundamentalsAndValues(VariableSet variables,
            Timestamp startTime, Timestamp endTime, Map<Variable, Filter> valueFilters, VariableSet fundamentals);

    MultiColumnTimeseriesDataSet getMultiColumnDataFiltered(VariableSet variables, Timestamp startTime,
            Timestamp endTime, Map<Variable, Filter> valueFilters);

    MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowFiltered(VariableSet variables, Timestamp startTime,
            Timestamp endTime, Filter filter);
}
