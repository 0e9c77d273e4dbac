/*
 * Checks the request set that DataRequestSetFactory returns for V1.class. Requests made during
 * initialize are read back by name with their retrieval method. One request is added by hand with
 * a fixed-interval method. Each request is then given its variable and data set, and the derived
 * value is compared with one worked out by hand.
 */
package cern.accsoft.cals.extr.domain.core.deriveddata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import cern.accsoft.cals.extr.derivations.bsrts.normalizedemittance.V1;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSetFactory;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class DataRequestSetTest {

    /**
     * Every variable made here has id 1 and numeric double type, with the unused metadata
     * arguments null; only the name differs.
     */
    private static Variable variable(String name) {
        return new Variable(1, name, VariableDataType.NUMERIC, double.class, null, null, null, null);
    }

    /**
     * Builds a data set named after the variable, holding a single double point at the given
     * millisecond stamp.
     */
    private static TimeseriesDataSet data(String name, long ms, double value) {
        TimeseriesDataSet set = TimeseriesDataSetFactory.newTimeseriesDataSet(name);
        set.add(new NumericDoubleData(new Timestamp(ms), value));
        return set;
    }

    /** A plug-in registers a window request and a window-plus-last request; a fixed-interval one is added; all are filled and read back. */
    @Test
    void requestsAreRegisteredFilledAndReadBack() throws Exception {
        Timestamp t1 = new Timestamp(1000);
        Timestamp t2 = new Timestamp(5000);
        DataRequestSet requests = DataRequestSetFactory.getInstance(V1.class);
        try {
            V1 emittance = new V1();
            emittance.initialize(variable("LHC.BSRTS.5R4.B1:BEAM_NORM_EMIT_V"), t1, t2, null, null);
            TimescalingProperties props = TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.AVG, (short) 2,
                    LoggingTimeInterval.MINUTE);
            // The scaling properties are stored with the times as call arguments, after a slot
            // left for the variable.
            requests.addDataInFixedIntervals("SCALED", "HX:ENG", t1, t2, props);

            DataRequest sigma = requests.get("SIGMA");
            assertEquals("LHC.BSRCTL.B1:CORR_SIGMA_V", sigma.getVariableName());
            assertEquals("getDataInTimeWindow", sigma.getMethodName());
            assertEquals("getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval",
                    requests.get("ENERGY").getMethodName());
            DataRequest scaled = requests.get("SCALED");
            assertEquals("getDataInFixedIntervals", scaled.getMethodName());
            // Before setVariable, slot 0 of the arguments is null; the two times and the scaling
            // properties follow in call order.
            assertArrayEquals(new Object[] { null, t1, t2, props }, scaled.getArguments());
            assertEquals(4, scaled.getParameters().length);
            // A request with no data set attached yet reads back as null data rather than an empty
            // set.
            assertNull(requests.getTimeseriesData("SIGMA"));

            sigma.setVariable(variable(sigma.getVariableName()));
            // setVariable puts the very same variable object into argument slot 0, replacing the
            // null.
            assertSame(sigma.getVariable(), sigma.getArguments()[0]);
            sigma.setDataSet(data(sigma.getVariableName(), 2000, 2));
            // the energy's last value before the window still applies to the sigma point
            requests.get("ENERGY").setDataSet(data("HX:ENG", 500, 450));
            TimeseriesDataSet result = emittance.derive(1);
            // The 1e-12 tolerance absorbs rounding between the hand-written expression and the
            // derivation's own order of operations.
            assertEquals(4 / 200d * 450 * 0.12 / 0.938, result.get(0).getDoubleValue(), 1e-12);
            // getTimeseriesData gives back the data set attached to the named request, so position
            // 0 holds the sigma point 2 set above.
            assertEquals(2, requests.getTimeseriesData("SIGMA").getTimeSeriesData(0).getDoubleValue());
        } finally {
            // Cleared in finally so the set is emptied even when an assertion fails.
            requests.clear();
        }
    }
}
