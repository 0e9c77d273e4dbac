package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.deriveddata.ApplicableDerivation;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A list of points in ascending stamp order; the stamp look-ups search it by halving and rely on
 * that order. It also records the derivations applied to it, by variable name.
 */
public class TimeseriesDataSetImpl extends ArrayList<TimeseriesData> implements TimeseriesDataSet {

    private static final long serialVersionUID = 1L;

    private String variableName;
    private TreeMap<String, List<ApplicableDerivation>> derivationsApplied;

    public TimeseriesDataSetImpl() {
    }

    @Override
    public void addTimeSeriesData(TimeseriesData data) {
        add(data);
    }

    @Override
    public TimeseriesData getTimeSeriesData(int index) {
        return get(index);
    }

    @Override
    public TimeseriesData getTimeseriesData(Timestamp stamp) {
        int i = countAtOrBefore(stamp) - 1;
        return i >= 0 && get(i).getStamp().compareTo(stamp) == 0 ? get(i) : null;
    }

    @Override
    public TimeseriesData getTimeseriesDataOrLast(Timestamp stamp) {
        int i = countAtOrBefore(stamp) - 1;
        return i >= 0 ? get(i) : null;
    }

    /**
     * The number of leading points stamped at or before the stamp.
     */
    private int countAtOrBefore(Timestamp stamp) {
        int low = 0;
        int high = size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (get(mid).getStamp().compareTo(stamp) <= 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    @Override
    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    /**
     * Sets the variable name.
     */
    public void setVariable(Variable variable) {
        if (variable != null) {
            this.variableName = variable.getVariableName();
        }
    }

    /**
     * Appends the points of another set after these; null appends nothing.
     */
    public void append(TimeseriesDataSet dataSet) {
        if (dataSet != null) {
            addAll(dataSet);
        }
    }

    /**
     * Adds to the derivations recorded for the variable.
     */
    public void addDerivationsApplied(String variableName, List<ApplicableDerivation> derivations) {
        if (derivationsApplied == null) {
            derivationsApplied = new TreeMap<>();
        }
        derivationsApplied.computeIfAbsent(variableName, n -> new ArrayList<>()).addAll(derivations);
    }

    /**
     * Null when none was recorded.
     */
    public TreeMap<String, List<ApplicableDerivation>> getDerivationsApplied() {
        return derivationsApplied;
    }

    /**
     * Prints the variable name and every point to standard output.
     */
    public void print(LoggingTimeZone timezone) {
        System.out.println("Variable: " + variableName);
        for (TimeseriesData data : this) {
            if (data != null) {
                data.print(timezone);
            }
        }
    }
}
