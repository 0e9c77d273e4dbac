/*
 * Unpacks high-rate samples that are stored as arrays in two variables, named from the target with
 * the suffixes _VS for values and _TS for timestamps. initialize registers both requests under the
 * keys VALUES and TIMES. derive pairs each timestamp array with the values array recorded at
 * exactly the same stamp. It then expands each pair element by element into single numeric points.
 * Only points strictly between start and end are kept. A different number of arrays in the two
 * variables is only logged, but two paired arrays of different lengths abort with error code 7.
 */
package cern.accsoft.cals.extr.derivations.commons.hfnumericdata;

import cern.accsoft.cals.extr.domain.core.deriveddata.DataRequestSet;
import cern.accsoft.cals.extr.domain.core.deriveddata.DataRequestSetFactory;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivedData;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSetFactory;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.exceptions.NewDataRequestedException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This algorithm handle the retrieval of vectornumeric variables with a very high sampling rate.
 */

public class V1 implements DerivedData {

	private static final long serialVersionUID = 3924004477326758778L;
	private static final DataRequestSet REQUESTS = DataRequestSetFactory.getInstance(V1.class);
	private static final Logger logger = LoggerFactory.getLogger(V1.class);

	private String variableName;
	private Timestamp start;
	private Timestamp end;

	@Override
	public void initialize(final Variable targetVariable, final Timestamp startTime, final Timestamp endTime
	    ,Map<String,String> n2v, Map<String,Double> c2v) {
		this.start = startTime;
        this.end = endTime;		
		this.variableName = targetVariable.getVariableName();

		String valuesName = this.variableName + "_VS";
		String timestampsName = this.variableName + "_TS";

		// The fixed keys VALUES and TIMES are how derive retrieves these two data sets later.
		REQUESTS.addDataSetAndLastRequest("VALUES", valuesName, startTime, endTime);
		REQUESTS.addDataSetAndLastRequest("TIMES", timestampsName, startTime, endTime);
	}

	@Override
	@SuppressWarnings("unused") // The varible Index is not used.
    public TimeseriesDataSet derive(final int unused) throws DataAccessException, NewDataRequestedException {
		TimeseriesDataSet values = REQUESTS.getTimeseriesData("VALUES");
		TimeseriesDataSet times = REQUESTS.getTimeseriesData("TIMES");
		TimeseriesDataSet result = TimeseriesDataSetFactory.newTimeseriesDataSet(this.variableName);
		// A mismatch in the number of arrays is tolerated. Arrays without a partner are simply
		// left out of the result.
		if (values.size() != times.size()) {
		    logger.warn("Derivation Warning - The source data for the algorithm commons.hfnumericdata is expecting the same number of arrays" +
		        " for values and timestamps. The numer of arrays is different " + values.size() + " is not equal to "+ times.size()
				+ ". Missing values are removed from the output variable.");
		}
		// The timestamp arrays drive the loop. A values array is used only if it has exactly the
		// same stamp, so values arrays that have no matching timestamp array are ignored.
		for( TimeseriesData timesArray: times ) {
		    TimeseriesData valuesArray = values.getTimeseriesData(timesArray.getStamp());
            if( valuesArray != null ) {
                result.addAll(processSingleTimeseriesData(valuesArray, timesArray));
            } 
		}
		return result;
	}

    private Collection<TimeseriesData> processSingleTimeseriesData(final TimeseriesData values, final TimeseriesData times) {
        TimeseriesData data;
        List<TimeseriesData> result = new LinkedList<TimeseriesData>();
        if( times != null ) {
            try {
                // These accessors declare NoSuchMethodException, which is caught below and turned
                // into a DataAccessException with code 7.
                double[] valuesArray = values.getDoubleValues();
                long[] timesArray = times.getLongValues();

                // Element i of the values array belongs to element i of the timestamp array, so
                // their lengths must match.
                if( valuesArray.length != timesArray.length ) {
                    throw new DataAccessException( 7, "Derivation Error - The source data for the algorithm commons.hfnumericdata is " 
                             + "expecting the 2 arrays" + " with the same size. The size of the 2 arrays is different " + valuesArray.length + 
                             " is not equal to "+ timesArray.length); 
                }
                for (int i=0; i < valuesArray.length; i++) {
                    // Entries are nanoseconds: dividing by 1_000_000 gives whole milliseconds and
                    // setNanos then sets the sub-second part, both in exact long arithmetic.
                    // Example: 1500000123 gives 1500 ms, then nanos 500000123, so 1.500000123 s.
                    Timestamp time = new Timestamp(timesArray[i] / 1_000_000L);
                    time.setNanos((int)(timesArray[i] % 1_000_000_000L));
                    // Both bounds are strict, so samples exactly at start or at end are dropped.
                    if (time.after(this.start) && time.before(this.end)) {
                        data = new NumericDoubleData(time, valuesArray[i]);
                        result.add(data);
                    }
                }
            } catch(NoSuchMethodException e) {
                throw new DataAccessException( 7, "Derivation Error - " + e.getMessage());
            }
        }
        return result;
    }

	@Override
	public String getDrivingVariable(Variable unused) {
		// No single driving variable is named for this derivation.
		return null;
	}

}
