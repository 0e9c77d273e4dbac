/*
 * Feeds V1 one value array and a matching array of nanosecond stamps through the request set for
 * V1, then derives a result. The first result's stamp must keep every nanosecond of the input.
 */
package cern.accsoft.cals.extr.derivations.commons.hfnumericdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.deriveddata.DataRequestSet;
import cern.accsoft.cals.extr.domain.core.deriveddata.DataRequestSetFactory;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSetFactory;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericDoubleData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericLongData;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class V1Test {

    /** A nanosecond stamp beyond 2^53 keeps its exact sub-second part. */
    @Test
    void unpacksNanosecondStampsExactly() throws Exception {
        // About 1.6e18 ns, a range where a double holds only multiples of 256, so any pass through
        // floating point would change the last digits.
        long ns = 1_600_000_000_123_456_789L;
        Timestamp arrayStamp = new Timestamp(1_600_000_000_000L);
        DataRequestSet requests = DataRequestSetFactory.getInstance(V1.class);
        try {
            V1 hf = new V1();
            // The window spans one second on either side of the array stamp, so the array falls
            // inside it.
            hf.initialize(new Variable(1, "HF", VariableDataType.NUMERIC, double.class, null, null, null, null),
                    new Timestamp(1_599_999_999_000L), new Timestamp(1_600_000_001_000L), null, null);
            TimeseriesDataSet values = TimeseriesDataSetFactory.newTimeseriesDataSet("HF_VS");
            values.add(new VectorNumericDoubleData(arrayStamp, new double[] { 4.5 }));
            TimeseriesDataSet times = TimeseriesDataSetFactory.newTimeseriesDataSet("HF_TS");
            times.add(new VectorNumericLongData(arrayStamp, new long[] { ns }));
            requests.get("VALUES").setDataSet(values);
            requests.get("TIMES").setDataSet(times);

            Timestamp stamp = hf.derive(1).get(0).getStamp();
            // Milliseconds keep the whole part down to 123 ms, while getNanos holds all nine
            // sub-second digits.
            assertEquals(1_600_000_000_123L, stamp.getTime());
            assertEquals(123_456_789, stamp.getNanos());
        } finally {
            // The set comes from a factory called with V1.class, and clearing it in finally leaves
            // no data set from this test behind in it.
            requests.clear();
        }
    }
}
