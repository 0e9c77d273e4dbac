/*
 * Builds one value filter from a set of fundamental variables and checks it against cycle data
 * passed in at accept time as a map from variable name to data set. Each of the three fundamentals
 * has one cycle, at 1000, 2000 and 3000 ms. A point passes when its stamp matches a cycle of any
 * of them.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSetFactory;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.FundamentalData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FundamentalToFilterConverterTest {

    /** Three fundamentals give one filter that passes the stamps where any of them has a cycle. */
    @Test
    void buildsOneFilterFromSeveralFundamentals() {
        VariableSet fundamentals = new VariableSet();
        Map<String, TimeseriesDataSet> data = new HashMap<>();
        // Fundamental i gets id i and a single cycle stamped i * 1000 ms, stored in the map under
        // its own name.
        for (int i = 1; i <= 3; i++) {
            String name = "CPS:FUND" + i;
            fundamentals.addVariable(new Variable(i, name, VariableDataType.FUNDAMENTAL, String.class, null, null,
                    null, null));
            TimeseriesDataSet cycles = TimeseriesDataSetFactory.newTimeseriesDataSet(name);
            cycles.add(new FundamentalData(new Timestamp(i * 1000L), "DEST"));
            data.put(name, cycles);
        }
        // The filter receives only the variables; their cycle data arrive with each accept call.
        Filter filter = FundamentalToFilterConverter.buildFilterFromFundamentals(fundamentals);

        assertEquals(3, filter.getVariables().size());
        assertEquals(3, fundamentals.size()); // the set given is kept
        // Each stamp matches exactly one fundamental's cycle, so acceptance needs only one of the
        // three.
        for (long ms = 1000; ms <= 3000; ms += 1000) {
            assertTrue(filter.accept(new NumericDoubleData(new Timestamp(ms), 1), data));
        }
        // 1500 ms lies between the cycles at 1000 and 2000 and matches none of them, so the point
        // is refused.
        assertFalse(filter.accept(new NumericDoubleData(new Timestamp(1500), 1), data));
    }
}
