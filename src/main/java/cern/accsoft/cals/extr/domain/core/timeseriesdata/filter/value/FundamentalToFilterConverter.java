/*
 * Turns a set of fundamental variables into one filter, the time-predicate filter of the first
 * variable or-ed with the filter built from the rest, and and-s that with any value filter already
 * given. mergeFundamentalsWithValueFilters hands the set to the recursive builder, which stops
 * once a single variable is left.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;

import org.springframework.util.CollectionUtils;

public final class FundamentalToFilterConverter {

    private FundamentalToFilterConverter() {
        throw new UnsupportedOperationException("No instances allowed");
    }

    public static Filter mergeFundamentalsWithValueFilters(Filter filters, VariableSet fundamentals) {
        // With no fundamentals the given filter is returned unchanged, even when it is null.
        if (CollectionUtils.isEmpty(fundamentals)) {
            return filters;
        }

        if (filters == null) {
            return buildFilterFromFundamentals(fundamentals);
        }

        Filter fundamentalFilters = buildFilterFromFundamentals(fundamentals);
        return Filters.and(filters, fundamentalFilters);
    }

    public static Filter buildFilterFromFundamentals(VariableSet fundamentals) {
        if (CollectionUtils.isEmpty(fundamentals)) {
            return null;
        }

        // With one variable left, its time predicate is returned alone, so three variables give
        // two nested ors: or(first, or(second, third)).
        if (fundamentals.size() == 1) {
            Variable fundamental = fundamentals.getVariable(0);
            return FilterFactory.getInstanceForTextuals()
                    .withTimePredicate(fundamental);
        }

        Variable fundamental = fundamentals.getVariable(0);
        Filter fundFilter = FilterFactory.getInstanceForTextuals().withTimePredicate(fundamental);

        // Each level recurses on a copy without its first variable; the set passed in is kept.
        VariableSet rest = new VariableSet();
        rest.addAll(fundamentals);
        rest.remove(fundamental.getVariableName());
        Filter f = buildFilterFromFundamentals(rest);
        if (f == null) {
            return fundFilter;
        } else {
            return Filters.or(fundFilter, f);
        }
    }
}
