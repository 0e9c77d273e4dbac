/*
 * Answers the client's time-series requests for one caller, raw or derived, single or
 * multi-column. Raw points come from the remote time-series service, looked up on each call with
 * the request info given to the constructor; everything else is built on getDataInTimeWindow,
 * which hands the variable to the inherited derivation logic, and on lastPrior, which finds the
 * last point before a time. Filtering and timescaling are layered on top, in that order, and the
 * multi-column methods repeat the single-variable method once per variable, keyed by variable
 * name. Every result is a fresh set for the variable that carries over the derivations applied to
 * the data it was built from.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.LHCFillDataService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.client.service.TimeseriesDataService;
import cern.accsoft.cals.extr.client.utils.TimeScaling;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.Filter;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.FundamentalToFilterConverter;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves every data request of {@link OutputAutomator}. Raw data comes from the remote
 * {@link TimeseriesDataService}; variables with derivations (and virtual ones) are derived through
 * {@link DerivedDataController}; fixed intervals are timescaled here, filters are applied here.
 * <p>
 * The controller calls the methods named in the derivations' data requests by reflection on this class, so
 * getRawDataInTimeWindow, getRawDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval,
 * getDataInTimeWindow, getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval and
 * getDataInFixedIntervals must stay declared here, with these parameter types.
 */
public class InternalTimeseriesDataServiceImpl extends DerivedDataController implements InternalTimeseriesDataService {

    /**
     * How far before a time the last value is looked for when no interval is given.
     */
    public static final LoggingTimeInterval DEFAULT_INTERVAL = LoggingTimeInterval.DAY;

    private LHCFillDataService fillService;

    /**
     * The derivation selection and time are kept by the superclass and decide whether variables
     * with derivations are derived or read raw; see isDerived.
     */
    public InternalTimeseriesDataServiceImpl(DerivationSelection derivationSelection, Timestamp derivationTime,
            RequestInfo info) {
        super(info, derivationSelection, derivationTime);
    }

    public void setFillService(LHCFillDataService fillService) {
        this.fillService = fillService;
    }

    /**
     * Resolved again on every call, so each remote call carries the request info held for this
     * service.
     */
    private TimeseriesDataService timeseries() {
        return ServiceLocator.getService(TimeseriesDataService.class, info);
    }

    @Override
    protected TimeseriesDataSetImpl getRawDataInTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime)
            throws DataAccessException {
        // A raw read applies no derivation, so no derivations are recorded on the result.
        TimeseriesDataSetImpl result = newSet(variable, null);
        result.append(timeseries().getDataInTimeWindow(variable, startTime, endTime));
        return result;
    }

    @Override
    protected TimeseriesDataSetImpl getRawDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(
            Variable variable, Timestamp startTime, Timestamp endTime) {
        TimeseriesDataSetImpl result = newSet(variable, null);
        // The prior point is searched back from startTime over the default interval and added
        // before the window's points, so the set stays in stamp order: the earlier point first,
        // then the window.
        TimeseriesData last = timeseries().getLastDataPriorToTimestampWithinInterval(variable, startTime,
                DEFAULT_INTERVAL.getTimeMs());
        if (last != null) {
            result.add(last);
        }
        result.append(timeseries().getDataInTimeWindow(variable, startTime, endTime));
        return result;
    }

    @Override
    public TimeseriesDataSetImpl getDataInTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime) {
        // Goes through the derivation logic, which either derives the variable or falls back to
        // the raw methods above; the cast requires that logic to return a TimeseriesDataSetImpl.
        return (TimeseriesDataSetImpl) getDerivatedDataSet(variable, startTime, endTime);
    }

    public TimeseriesDataSetImpl getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(
            Variable variable, Timestamp startTime, Timestamp endTime) {
        // Same layout as the raw variant, but both parts go through derivation: the window first,
        // so its applied derivations can be copied onto the result, then the prior point found by
        // lastPrior without a filter.
        TimeseriesDataSetImpl window = getDataInTimeWindow(variable, startTime, endTime);
        TimeseriesDataSetImpl result = newSet(variable, window);
        TimeseriesData last = lastPrior(variable, startTime, DEFAULT_INTERVAL.getTimeMs(), null);
        if (last != null) {
            result.add(last);
        }
        result.append(window);
        return result;
    }

    @Override
    public TimeseriesDataSetImpl getDataInFixedIntervals(Variable variable, Timestamp startTime, Timestamp endTime,
            TimescalingProperties timescaleProperties) {
        return getDataInFixedIntervalsFiltered(variable, startTime, endTime, timescaleProperties, null);
    }

    /**
     * The data is filtered first, then timescaled. REPEAT and INTERPOLATE also take the last value before the
     * window, for the first steps; the other algorithms sum up the points from each step to the next, which must
     * not take in earlier points.
     */
    @Override
    public TimeseriesDataSetImpl getDataInFixedIntervalsFiltered(Variable variable, Timestamp startTime,
            Timestamp endTime, TimescalingProperties timescaleProperties, Filter filter) {
        // Only REPEAT and INTERPOLATE fetch the prior point; for them an empty window can still
        // yield values carried from before startTime.
        ScaleAlgorithm algorithm = timescaleProperties.getScaleAlgorithm();
        TimeseriesDataSetImpl data = algorithm == ScaleAlgorithm.REPEAT || algorithm == ScaleAlgorithm.INTERPOLATE
                ? getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(variable, startTime, endTime)
                : getDataInTimeWindow(variable, startTime, endTime);
        if (filter != null) {
            // The filter's own variables are read from the earliest point on, so a prior point is
            // judged against data around its stamp. Example: window 10:00 to 11:00 with a prior
            // point at 09:40 gives from = 09:40; with no prior point, or none before the window,
            // from stays 10:00.
            Timestamp from = data.isEmpty() || data.get(0).getStamp().after(startTime) ? startTime
                    : data.get(0).getStamp();
            data = filter(variable, data, from, endTime, filter);
        }
        TimeseriesDataSetImpl result = newSet(variable, data);
        // Timescaling always gets the original window bounds, not the widened filter start.
        result.append(TimeScaling.timescale(variable, data, startTime, endTime, timescaleProperties));
        return result;
    }

    @Override
    public TimeseriesDataSetImpl getDataAlignedToTimestamps(Variable variable, TimeseriesDataSet timestamps) {
        // A null or empty list of stamps gives an empty set without any remote call.
        if (timestamps == null || timestamps.isEmpty()) {
            return newSet(variable, null);
        }
        // The stamps are taken as ordered: the window runs from the first stamp to the last, plus
        // the last point before the first within a day, so the first stamp can still be matched.
        TimeseriesDataSetImpl data = getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(variable,
                timestamps.get(0).getStamp(), timestamps.get(timestamps.size() - 1).getStamp());
        TimeseriesDataSetImpl result = newSet(variable, data);
        for (TimeseriesData stamped : timestamps) {
            // Stamps with no point at or before them are skipped, so the result can be shorter
            // than the list of stamps.
            TimeseriesData point = data.getTimeseriesDataOrLast(stamped.getStamp());
            if (point != null) {
                result.add(alignTo(point, stamped.getStamp()));
            }
        }
        return result;
    }

    @Override
    public TimeseriesData getLastDataPriorToNowWithinDefaultInterval(Variable variable) {
        return lastPrior(variable, now(), DEFAULT_INTERVAL.getTimeMs(), null);
    }

    @Override
    public TimeseriesData getLastDataPriorToTimestampWithinDefaultInterval(Variable variable, Timestamp time) {
        return lastPrior(variable, time, DEFAULT_INTERVAL.getTimeMs(), null);
    }

    @Override
    public TimeseriesData getLastDataPriorToNowWithinUserInterval(Variable variable, LoggingTimeInterval interval) {
        return lastPrior(variable, now(), interval.getTimeMs(), null);
    }

    @Override
    public TimeseriesData getLastDataPriorToTimestampWithinUserInterval(Variable variable, Timestamp time,
            LoggingTimeInterval interval) {
        return lastPrior(variable, time, interval.getTimeMs(), null);
    }

    @Override
    public TimeseriesDataSetImpl getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(Variable variable,
            Timestamp startTime, Timestamp endTime, LoggingTimeInterval interval) {
        return getDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFiltered(variable, startTime, endTime,
                interval, null);
    }

    @Override
    public TimeseriesDataSetImpl getDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFiltered(
            Variable variable, Timestamp startTime, Timestamp endTime, LoggingTimeInterval interval, Filter filter) {
        // The fallback is only taken when the filtered window is empty; it searches back from
        // startTime with the same filter, and a null interval means one day. The result then holds
        // that single point, stamped before the window.
        TimeseriesDataSetImpl result = getDataInTimeWindowFiltered(variable, startTime, endTime, filter);
        if (result.isEmpty()) {
            TimeseriesData last = lastPrior(variable, startTime,
                    (interval == null ? DEFAULT_INTERVAL : interval).getTimeMs(), filter);
            if (last != null) {
                result.add(last);
            }
        }
        return result;
    }

    @Override
    public TimeseriesDataSetImpl getDataInTimeWindowFilteredByFundamentals(Variable variable, Timestamp startTime,
            Timestamp endTime, VariableSet fundamentals) {
        // The fundamentals are turned into an ordinary filter, so this is
        // getDataInTimeWindowFiltered with that filter.
        return getDataInTimeWindowFiltered(variable, startTime, endTime,
                FundamentalToFilterConverter.buildFilterFromFundamentals(fundamentals));
    }

    @Override
    public TimeseriesDataSetImpl getDataInTimeWindowFiltered(Variable variable, Timestamp startTime,
            Timestamp endTime, Filter filter) {
        // With a null filter this returns the derived window unchanged.
        return filter(variable, getDataInTimeWindow(variable, startTime, endTime), startTime, endTime, filter);
    }

    @Override
    public MultiColumnTimeseriesDataSet getMultiColumnDataInFixedIntervals(VariableSet variables, Timestamp startTime,
            Timestamp endTime, TimescalingProperties timescaleProperties) {
        return getMultiColumnDataInFixedIntervalsFiltered(variables, startTime, endTime, timescaleProperties, null);
    }

    @Override
    public MultiColumnTimeseriesDataSet getMultiColumnDataInFixedIntervalsFiltered(VariableSet variables,
            Timestamp startTime, Timestamp endTime, TimescalingProperties timescaleProperties, Filter filter) {
        MultiColumnTimeseriesDataSet result = new MultiColumnTimeseriesDataSet();
        // All variables share the same window, timescaling and filter; each is fetched and scaled
        // on its own.
        for (Variable variable : variables) {
            result.addVariableData(variable.getVariableName(),
                    getDataInFixedIntervalsFiltered(variable, startTime, endTime, timescaleProperties, filter));
        }
        return result;
    }

    @Override
    public MultiColumnTimeseriesDataSet getMultiColumnDataAlignedToTimestamps(VariableSet variables,
            TimeseriesDataSet timestamps) {
        MultiColumnTimeseriesDataSet result = new MultiColumnTimeseriesDataSet();
        for (Variable variable : variables) {
            result.addVariableData(variable.getVariableName(), getDataAlignedToTimestamps(variable, timestamps));
        }
        return result;
    }

    @Override
    public MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(
            VariableSet variables, Timestamp startTime, Timestamp endTime, LoggingTimeInterval interval,
            boolean alignToStartTime) {
        return getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFiltered(variables, startTime,
                endTime, interval, alignToStartTime, null);
    }

    @Override
    public MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFiltered(
            VariableSet variables, Timestamp startTime, Timestamp endTime, LoggingTimeInterval interval,
            boolean alignToStartTime, Filter filter) {
        MultiColumnTimeseriesDataSet result = new MultiColumnTimeseriesDataSet();
        for (Variable variable : variables) {
            TimeseriesDataSetImpl data = getDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFiltered(
                    variable, startTime, endTime, interval, filter);
            // Only a lone point from before the window is moved; a single point inside the window,
            // or several points, are left as they are. The moved point replaces the original in
            // the set.
            if (alignToStartTime && data.size() == 1 && data.get(0).getStamp().before(startTime)) {
                data.set(0, alignTo(data.get(0), startTime));
            }
            result.addVariableData(variable.getVariableName(), data);
        }
        return result;
    }

    @Override
    public MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowFilteredByFundamentalsAndValues(
            VariableSet variables, Timestamp startTime, Timestamp endTime, Map<Variable, Filter> valueFilters,
            VariableSet fundamentals) {
        MultiColumnTimeseriesDataSet result = new MultiColumnTimeseriesDataSet();
        for (Variable variable : variables) {
            // A null map, or a variable missing from it, gives a null value filter, which the
            // converter merges with the fundamentals.
            Filter filter = FundamentalToFilterConverter.mergeFundamentalsWithValueFilters(
                    valueFilters == null ? null : valueFilters.get(variable), fundamentals);
            result.addVariableData(variable.getVariableName(),
                    getDataInTimeWindowFiltered(variable, startTime, endTime, filter));
        }
        return result;
    }

    @Override
    public MultiColumnTimeseriesDataSet getMultiColumnDataFiltered(VariableSet variables, Timestamp startTime,
            Timestamp endTime, Map<Variable, Filter> valueFilters) {
        // Passes no fundamentals, so each variable is filtered by its value filter alone.
        return getMultiColumnDataInTimeWindowFilteredByFundamentalsAndValues(variables, startTime, endTime,
                valueFilters, null);
    }

    @Override
    public MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowFiltered(VariableSet variables,
            Timestamp startTime, Timestamp endTime, Filter filter) {
        // The same filter applies to each variable; the filter's own variables are read again for
        // each one.
        MultiColumnTimeseriesDataSet result = new MultiColumnTimeseriesDataSet();
        for (Variable variable : variables) {
            result.addVariableData(variable.getVariableName(),
                    getDataInTimeWindowFiltered(variable, startTime, endTime, filter));
        }
        return result;
    }

    /**
     * The last point before the time, not earlier than intervalMs before it. Raw variables ask the server;
     * derived ones (and filtered requests) are derived over that interval.
     */
    private TimeseriesData lastPrior(Variable variable, Timestamp time, long intervalMs, Filter filter) {
        // Only the unfiltered raw case can ask the server directly; a filter or a derivation needs
        // the full data, so the interval is read as a window instead.
        if (filter == null && !isDerived(variable)) {
            return timeseries().getLastDataPriorToTimestampWithinInterval(variable, time, intervalMs);
        }
        Timestamp from = new Timestamp(time.getTime() - intervalMs);
        // The window ends one millisecond before the time, so a point stamped exactly at the time
        // is not taken. Example: time 12:00:00.000 with a day interval reads from 12:00:00.000 the
        // day before to 11:59:59.999 and returns the set's last point, or null if none passes.
        Timestamp to = new Timestamp(time.getTime() - 1);
        TimeseriesDataSetImpl data = filter(variable, getDataInTimeWindow(variable, from, to), from, to, filter);
        return data.isEmpty() ? null : data.get(data.size() - 1);
    }

    /**
     * Whether the variable's data is derived rather than read raw under the derivation selection.
     */
    private boolean isDerived(Variable variable) {
        // Derivations are loaded from the server only once per variable; later calls reuse what
        // was set on it.
        if (!variable.areDerivationsSet()) {
            DerivationUtils.setVariableDerivations(variable, info);
        }
        // A virtual variable is always derived; any other one only when the selection is not RAW
        // and it has at least one derivation.
        return variable.isVirtual()
                || (getDerivationSelection() != DerivationSelection.RAW && !variable.getDerivations().isEmpty());
    }

    /**
     * The points the filter accepts, given the data of the filter's variables from startTime to endTime.
     */
    private TimeseriesDataSetImpl filter(Variable variable, TimeseriesDataSetImpl data, Timestamp startTime,
            Timestamp endTime, Filter filter) {
        // A null filter passes every point, and no extra data is read.
        if (filter == null) {
            return data;
        }
        Map<String, TimeseriesDataSet> dataByVariableName = new HashMap<>();
        // Each variable the filter depends on is read over the same window, through derivation,
        // and handed to the filter by name.
        for (Variable filterVariable : filter.getVariables()) {
            dataByVariableName.put(filterVariable.getVariableName(),
                    getDataInTimeWindow(filterVariable, startTime, endTime));
        }
        TimeseriesDataSetImpl result = newSet(variable, data);
        // Accepted points keep their input order; the result records the same applied derivations
        // as the input.
        for (TimeseriesData point : data) {
            if (filter.accept(point, dataByVariableName)) {
                result.add(point);
            }
        }
        return result;
    }

    /**
     * An empty set for the variable that records the derivations applied to the given set (if any).
     */
    private static TimeseriesDataSetImpl newSet(Variable variable, TimeseriesDataSetImpl derivedFrom) {
        // derivedFrom may be null, or carry no applied derivations; then the set only names the
        // variable.
        TimeseriesDataSetImpl result = new TimeseriesDataSetImpl();
        result.setVariable(variable);
        if (derivedFrom != null && derivedFrom.getDerivationsApplied() != null) {
            derivedFrom.getDerivationsApplied().forEach(result::addDerivationsApplied);
        }
        return result;
    }

    private static TimeseriesData alignTo(TimeseriesData point, Timestamp stamp) {
        try {
            // The point's reflective alignment failure is reported as a data access error with
            // code 15, the same code DerivationUtils uses when a derivation cannot be created.
            return point.alignToTimestamp(stamp);
        } catch (NoSuchMethodException e) {
            throw new DataAccessException(15, point.getClass().getSimpleName() + " cannot be aligned: " + e);
        }
    }

    private static Timestamp now() {
        // Taken from the system clock at each call, so repeated "now" requests can look back from
        // different times.
        return new Timestamp(System.currentTimeMillis());
    }
}
