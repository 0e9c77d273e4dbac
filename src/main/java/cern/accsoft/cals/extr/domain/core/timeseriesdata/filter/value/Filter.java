package cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A condition on the points of a series. It may name other variables whose data in the same window
 * it needs; whoever applies the filter gets that data and passes it to {@link #accept}.
 */
public interface Filter extends Serializable {

    /**
     * The variables whose data the filter reads, each once.
     */
    List<Variable> getVariables();

    /**
     * Whether the point passes.
     * 
     * @param point a point of the filtered series
     * @param dataByVariableName the data of {@link #getVariables()} by variable name
     */
    boolean accept(TimeseriesData point, Map<String, TimeseriesDataSet> dataByVariableName);
}
