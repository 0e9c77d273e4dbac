package cern.accsoft.cals.extr.domain.core.timeseriesdata;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Data sets of several variables, by variable name, in the order they were added.
 */
public class TimeseriesDataSetMatrix implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Variable> variables = new LinkedHashMap<>();
    private final Map<String, TimeseriesDataSet> dataSets = new LinkedHashMap<>();

    public void addTimeseriesDataSet(Variable variable, TimeseriesDataSet dataSet) {
        // Adding under an existing name replaces both entries but keeps that name's first
        // position, because LinkedHashMap keeps insertion order on re-insertion.
        variables.put(variable.getVariableName(), variable);
        dataSets.put(variable.getVariableName(), dataSet);
    }

    public String[] getVariablesName() {
        // Returns a new array each call, in order of first addition.
        return variables.keySet().toArray(new String[0]);
    }

    public Variable getVariable(String variableName) {
        // An unknown name gives null here and from getTimeSeriesDataSet.
        return variables.get(variableName);
    }

    public TimeseriesDataSet getTimeSeriesDataSet(String variableName) {
        return dataSets.get(variableName);
    }
}
