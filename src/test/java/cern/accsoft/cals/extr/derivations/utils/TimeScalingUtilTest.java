/*
 * Checks the time-scaling algorithms against hand-worked results: every ScaleAlgorithm on numeric
 * data, and REPEAT on the other data types. Each case runs through both entries of ENGINES, so the
 * two must give the same results. An engine takes a variable, its samples, the first and last step
 * and the scaling properties. All steps here are one second apart and start at the first stamp.
 */
package cern.accsoft.cals.extr.derivations.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cern.accsoft.cals.extr.client.utils.TimeScaling;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.FundamentalData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericStatusData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.StringData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericDoubleData;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;

import java.sql.Timestamp;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Runs each case through both copies of the algorithm: the client copy through its public dispatcher
 * {@link TimeScaling}, and this package's copy.
 */
class TimeScalingUtilTest {

    private static final Timestamp T0 = new Timestamp(0);

    /**
     * Both engines share one signature, so each case is written once and run in a loop.
     */
    private interface Scaler {
        TimeseriesDataSet scale(Variable v, TimeseriesDataSet data, Timestamp t1, Timestamp t2,
                TimescalingProperties p) throws DataAccessException;
    }

    private static final Map<String, Scaler> ENGINES = Map.of("client", TimeScaling::timescale, "derivations",
            (v, data, t1, t2, p) -> switch (v.getVariableDataType()) {
            case NUMERIC -> TimeScalingUtil.timescaleNumeric(v, data, t1, t2, p);
            case NUMERIC_STATUS -> TimeScalingUtil.timescaleNumericStatus(data, t1, t2, p);
            case VECTOR_NUMERIC -> TimeScalingUtil.timescaleVectorNumeric(v, data, t1, t2, p);
            case TEXTUAL -> TimeScalingUtil.timescaleString(data, t1, t2, p);
            case FUNDAMENTAL -> TimeScalingUtil.timescaleFundamental(v, data, t1, t2, p);
            });

    private static Variable variable(VariableDataType type) {
        return new Variable(1, type.name(), type, double.class, null, null, null, null);
    }

    private static TimeseriesDataSet set(TimeseriesData... points) {
        TimeseriesDataSet set = new TimeseriesDataSetImpl();
        for (TimeseriesData p : points) {
            set.add(p);
        }
        return set;
    }

    private static Timestamp at(long ms) {
        return new Timestamp(ms);
    }

    /**
     * One-second steps, which fall on whole seconds when T0 is the first stamp.
     */
    private static TimescalingProperties perSecond(ScaleAlgorithm algorithm) {
        return TimescalingProperties.getTimeScaleProperties(algorithm, (short) 1, LoggingTimeInterval.SECOND);
    }

    /** Steps at 0, 1 s, 2 s and 3 s over samples at 0, 0.5, 1, 2.5 and 3 s. */
    @Test
    void numericWithEachAlgorithm() throws Exception {
        Variable v = variable(VariableDataType.NUMERIC);
        TimeseriesDataSet src = set(new NumericDoubleData(at(0), 1), new NumericDoubleData(at(500), 2),
                new NumericDoubleData(at(1000), 3), new NumericDoubleData(at(2500), 6),
                new NumericDoubleData(at(3000), 5));
        // Each step covers the samples from its own stamp up to the next one: step 0 sees 1 and 2,
        // giving SUM 3, AVG 1.5, MIN 1, MAX 2 and COUNT 2. REPEAT takes the last value at or
        // before the step, so step 2000 repeats the 3 from 1000. INTERPOLATE at 2000 lies two
        // thirds of the way from 3 at 1000 to 6 at 2500, giving 5, and the last step gives NaN.
        // Every ScaleAlgorithm constant needs an entry, or get returns null and the array check
        // fails.
        Map<ScaleAlgorithm, double[]> expected = Map.of(ScaleAlgorithm.REPEAT, new double[] { 1, 3, 3, 5 },
                ScaleAlgorithm.SUM, new double[] { 3, 3, 6, 5 }, ScaleAlgorithm.AVG, new double[] { 1.5, 3, 6, 5 },
                ScaleAlgorithm.MIN, new double[] { 1, 3, 6, 5 }, ScaleAlgorithm.MAX, new double[] { 2, 3, 6, 5 },
                ScaleAlgorithm.COUNT, new double[] { 2, 1, 1, 1 },
                ScaleAlgorithm.INTERPOLATE, new double[] { 1, 3, 5, Double.NaN });
        for (Map.Entry<String, Scaler> engine : ENGINES.entrySet()) {
            for (ScaleAlgorithm algorithm : ScaleAlgorithm.values()) {
                TimeseriesDataSet res = engine.getValue().scale(v, src, T0, at(3000), perSecond(algorithm));
                double[] values = new double[res.size()];
                for (int i = 0; i < values.length; i++) {
                    // Step i must sit at i seconds, so the four results land on 0, 1000, 2000 and
                    // 3000 ms.
                    assertEquals(at(i * 1000L), res.get(i).getStamp());
                    values[i] = res.get(i).getDoubleValue();
                }
                // The JUnit comparison treats NaN as equal to NaN, so the expected NaN for
                // INTERPOLATE matches.
                assertArrayEquals(expected.get(algorithm), values, 1e-9, engine.getKey() + " " + algorithm);
            }
            // AVG skips null values as SUM does: 10, null, 20 gives 15
            TimeseriesDataSet withNull = engine.getValue().scale(v, set(new NumericDoubleData(at(0), 10),
                    new NumericDoubleData(at(100), Double.NaN), new NumericDoubleData(at(200), 20)), T0, T0,
                    perSecond(ScaleAlgorithm.AVG));
            // With T0 at both ends there is a single step, and the divisor is 2, not 3, because
            // the NaN sample is left out.
            assertEquals(15, withNull.get(0).getDoubleValue(), engine.getKey());
        }
    }

    /** The other types repeat the last value at or before each step; other algorithms are refused. */
    @Test
    void vectorTextStatusAndFundamentalRepeat() throws Exception {
        TimescalingProperties repeat = perSecond(ScaleAlgorithm.REPEAT);
        for (Map.Entry<String, Scaler> engine : ENGINES.entrySet()) {
            Scaler scaler = engine.getValue();
            // Vectors at 0 and 1500 with steps at 0, 1000 and 2000: step 1 still repeats the
            // vector from 0 ms, and step 2 takes the one from 1500.
            TimeseriesDataSet vec = scaler.scale(variable(VariableDataType.VECTOR_NUMERIC), set(
                    new VectorNumericDoubleData(at(0), new double[] { 1, 2 }), new VectorNumericDoubleData(at(1500),
                            new double[] { 3, 4 })), T0, at(2000), repeat);
            assertArrayEquals(new double[] { 1, 2 }, vec.get(1).getDoubleValues(), engine.getKey());
            assertArrayEquals(new double[] { 3, 4 }, vec.get(2).getDoubleValues(), engine.getKey());

            TimeseriesDataSet text = scaler.scale(variable(VariableDataType.TEXTUAL), set(new StringData(at(500), "a"),
                    new StringData(at(1500), "b")), T0, at(2000), repeat);
            // Step 0 comes before the first text at 500 ms, so it adds nothing ahead of the first
            // separator, and steps 1 and 2 carry a and b.
            assertEquals("|a|b", ((StringData) text.get(0)).getVarcharValue() + "|"
                    + ((StringData) text.get(1)).getVarcharValue() + "|"
                    + ((StringData) text.get(2)).getVarcharValue(), engine.getKey());

            // Step 2 repeats both the value and the status text of the 1500 ms sample.
            NumericStatusData status = (NumericStatusData) scaler.scale(variable(VariableDataType.NUMERIC_STATUS),
                    set(new NumericStatusData(at(0), 1, "OK"), new NumericStatusData(at(1500), 2, "BAD")), T0,
                    at(2000), repeat).get(2);
            assertEquals("2.0 BAD", status.getDoubleValue() + " " + status.getNumericStatus(), engine.getKey());

            TimeseriesDataSet fund = scaler.scale(variable(VariableDataType.FUNDAMENTAL), set(new FundamentalData(
                    at(500), "SFTPRO")), T0, at(1000), repeat);
            // Step 1 at 1000 ms repeats the fundamental logged at 500 ms.
            assertEquals("SFTPRO", ((FundamentalData) fund.get(1)).getDestination(), engine.getKey());

            // Both engines refuse AVG on text with a DataAccessException whose code is 10.
            DataAccessException e = assertThrows(DataAccessException.class, () -> scaler.scale(variable(
                    VariableDataType.TEXTUAL), set(new StringData(at(0), "a")), T0, at(0),
                    perSecond(ScaleAlgorithm.AVG)));
            assertEquals(10, e.getCode(), engine.getKey());
        }
    }
}
