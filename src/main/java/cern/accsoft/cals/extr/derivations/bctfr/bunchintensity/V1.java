package cern.accsoft.cals.extr.derivations.bctfr.bunchintensity;

import cern.accsoft.cals.extr.domain.core.deriveddata.DataRequestSet;
import cern.accsoft.cals.extr.domain.core.deriveddata.DataRequestSetFactory;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivedData;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSetFactory;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericDoubleData;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.exceptions.NewDataRequestedException;

import java.sql.Timestamp;
import java.util.Map;

/**
 * 
 * Derives the corrected bunch intensity vector from the raw bunch intensity vector of the same variable: the
 * offsets of even and odd slots are removed, a bunch above 1e10 takes over the value of the following slot, and
 * values below 5e8 are set to zero.
 * 
 */
public class V1 implements DerivedData {

	private static final long serialVersionUID = 6755982621001866529L;
	/**
	 * One request set per class, shared by all instances. The BUNCH_INTENSITY key registered in
	 * initialize must match the key read back in derive.
	 */
	private static final DataRequestSet REQUESTS = DataRequestSetFactory.getInstance(V1.class);

	private String variableName = "";

	@Override
	public void initialize(Variable variable, Timestamp startTime, Timestamp endTime,
			Map<String, String> derivationVarNames, Map<String, Double> derivationConstant) {

		variableName = variable.getVariableName();
		REQUESTS.addDataSetRequest("BUNCH_INTENSITY", variable.getVariableName(), startTime, endTime);
	}

	@Override
	public TimeseriesDataSet derive(int iteration) throws DataAccessException, NewDataRequestedException {

		TimeseriesDataSet correctedBunchIntensityDS = TimeseriesDataSetFactory.newTimeseriesDataSet(variableName);
		TimeseriesDataSet rawBunchIntensityDS = REQUESTS.getTimeseriesData("BUNCH_INTENSITY");

		// Each raw vector must hold exactly 3564 values. A shorter one fails in the offset
		// correction, and a longer one fails in the final copy from corData.
		for (TimeseriesData rawBIData : rawBunchIntensityDS) {

			VectorNumericData rawBIVNData = (VectorNumericData) rawBIData;
			double intOffset0 = 0d;
			double intOffset1 = 0d;
			double[] corData = new double[3564];
			double[] rawValues = rawBIVNData.getDoubleValues();
			double[] correctedValues = new double[rawValues.length];
			// get the offset
			for (int i = 3450; i < 3550; i = i + 2)
				intOffset0 = intOffset0 + rawValues[i];
			// Even slots 3450 to 3548 give 50 samples, hence the division by 50. For example, 50
			// samples of 2e8 give an offset of 2e8.
			intOffset0 = intOffset0 / 50d;

			// Odd slots 3451 to 3549, again 50 samples, so odd slots get their own offset.
			for (int i = 3451; i < 3551; i = i + 2)
				intOffset1 = intOffset1 + rawValues[i];
			intOffset1 = intOffset1 / 50d;

			// offset correction
			for (int i = 0; i < 3564; i = i + 2)
				corData[i] = rawValues[i] - intOffset0;

			for (int i = 1; i < 3564; i = i + 2)
				corData[i] = rawValues[i] - intOffset1;

			// a bunch above 1e10 takes over the value of the following slot
			for (int i = 0; i < 3563; i++) {
				// The loop stops at 3562 so i + 1 stays in range. After a merge the next slot is
				// 0, so it cannot merge again. For example, 1.2e10 followed by 3e8 becomes 1.23e10
				// and 0.
				if (corData[i] > 1e10) {
					corData[i] = corData[i] + corData[i + 1];
					corData[i + 1] = 0;
				}
			}

			// This runs after the merge and after offset removal, so negative values also become
			// 0. All 3564 slots are checked here.
			for (int i = 0; i < 3564; i++) {
				if (corData[i] < 5e8)
					corData[i] = 0;
			}

			for (int i = 0; i < rawValues.length; i++)
				correctedValues[i] = corData[i];

			correctedBunchIntensityDS.add(new VectorNumericDoubleData(rawBIData.getStamp(), correctedValues));
		}
		return correctedBunchIntensityDS;
	}

	@Override
	public String getDrivingVariable(Variable variable) {
		return null;
	}
}
