/*
 * Builds filters whose one condition is that a fundamental variable has a point at the stamp of
 * the filtered point. The single shared factory comes from getInstanceForTextuals, and each call
 * wraps the variable in a new predicate.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Creates filters on textual variables.
 */
public final class FilterFactory {

    private static final FilterFactory TEXTUALS = new FilterFactory();

    private FilterFactory() {
    }

    public static FilterFactory getInstanceForTextuals() {
        return TEXTUALS;
    }

    /**
     * Passes the points stamped where the variable (a fundamental) has data.
     */
    public Filter withTimePredicate(Variable variable) {
        return new TimePredicate(variable);
    }

    private static final class TimePredicate implements Filter {

        private static final long serialVersionUID = 1L;

        private final Variable variable;

        TimePredicate(Variable variable) {
            this.variable = variable;
        }

        @Override
        public List<Variable> getVariables() {
            return Collections.singletonList(variable);
        }

        @Override
        public boolean accept(TimeseriesData point, Map<String, TimeseriesDataSet> dataByVariableName) {
            // The data is found by variable name in the map built from getVariables, and a missing
            // entry rejects the point. Only an exact stamp match passes: fundamental points at
            // 10:00:01.200 and 10:00:02.400 pass a point at 10:00:01.200 but not one at
            // 10:00:01.500.
            TimeseriesDataSet data = dataByVariableName.get(variable.getVariableName());
            return data != null && data.getTimeseriesData(point.getStamp()) != null;
        }
    }
}
