/*
 * Serializable list of variable statistics kept in insertion order and read back by position; null
 * and duplicate entries are kept as given.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Statistics of several variables, in the order they were added.
 */
public class VariableStatisticsSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<VariableStatistics> statistics = new ArrayList<>();

    public void addVariableStatistics(VariableStatistics variableStatistics) {
        statistics.add(variableStatistics);
    }

    /**
     * The index runs from 0 to size() - 1; any other index makes the list throw
     * IndexOutOfBoundsException.
     */
    public VariableStatistics getVariableStatistics(int index) {
        return statistics.get(index);
    }

    public int size() {
        return statistics.size();
    }
}
