/*
 * Joins two filters with and or or into one Filter, which can be nested again. The result reports
 * the union of both filters' variables and runs both filters on the same point and data map.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Combines filters.
 */
public final class Filters {

    private Filters() {
    }

    public static Filter and(Filter first, Filter second) {
        return new Combined(first, second, true);
    }

    public static Filter or(Filter first, Filter second) {
        return new Combined(first, second, false);
    }

    private static final class Combined implements Filter {

        private static final long serialVersionUID = 1L;

        private final Filter first;
        private final Filter second;
        private final boolean and;

        Combined(Filter first, Filter second, boolean and) {
            this.first = first;
            this.second = second;
            this.and = and;
        }

        @Override
        public List<Variable> getVariables() {
            // Duplicates are decided by name. The first filter's variables come first, then the
            // second filter's new ones, and the first Variable seen is kept for each name, so [A,
            // B] with [B, C] gives [A, B, C].
            Map<String, Variable> byName = new LinkedHashMap<>();
            for (Variable v : first.getVariables()) {
                byName.putIfAbsent(v.getVariableName(), v);
            }
            for (Variable v : second.getVariables()) {
                byName.putIfAbsent(v.getVariableName(), v);
            }
            return new ArrayList<>(byName.values());
        }

        @Override
        public boolean accept(TimeseriesData point, Map<String, TimeseriesDataSet> dataByVariableName) {
            // Short-circuit evaluation applies: with and, the second filter is not called once the
            // first rejects, and with or, not once the first accepts.
            return and ? first.accept(point, dataByVariableName) && second.accept(point, dataByVariableName)
                    : first.accept(point, dataByVariableName) || second.accept(point, dataByVariableName);
        }
    }
}
