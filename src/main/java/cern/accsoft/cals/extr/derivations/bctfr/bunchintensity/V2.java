/*
 * Builds a corrected bunch-intensity vector for each stamp of the variable's own raw vector by
 * removing separate even-slot and odd-slot offsets, clearing the slot after a bunch above 1e10,
 * and zeroing everything below 5e8. initialize must run first: it stores the output name and
 * registers the raw request on the class-wide REQUESTS, which derive then reads under the same
 * key.
 */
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
 * Same correction as V1, except that after a bunch above 1e10 the following slot is only set to zero when it is
 * itself below 1e10, without being added to the bunch.
 * 
 */

public class V2 implements DerivedData {

	private static final long serialVersionUID = 6755982621001866529L;
	/**
	 * Created once per class, so every V2 instance registers and reads through the same request
	 * set.
	 */
	private static final DataRequestSet REQUESTS = DataRequestSetFactory.getInstance(V2.class);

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

		for (TimeseriesData rawBIData : rawBunchIntensityDS) {

			VectorNumericData rawBIVNData = (VectorNumericData) rawBIData;
			double intOffset0 = 0d;
			double intOffset1 = 0d;
			// Raw vectors must hold exactly 3564 values: the loops below read slots up to 3563,
			// and the copy at the end reads corData at every raw index.
			double[] corData = new double[3564];
			double[] rawValues = rawBIVNData.getDoubleValues();
			double[] correctedValues = new double[rawValues.length];
			// get the offset
			for (int i = 3450; i < 3550; i = i + 2)
				intOffset0 = intOffset0 + rawValues[i];
			// Mean of the 50 even slots 3450 to 3548; slots 3451 to 3549 give the odd mean below.
			intOffset0 = intOffset0 / 50d;

			for (int i = 3451; i < 3551; i = i + 2)
				intOffset1 = intOffset1 + rawValues[i];
			intOffset1 = intOffset1 / 50d;

			// offset correction
			for (int i = 0; i < 3564; i = i + 2)
				corData[i] = rawValues[i] - intOffset0;

			for (int i = 1; i < 3564; i = i + 2)
				corData[i] = rawValues[i] - intOffset1;

			// clear the slot following a bunch above 1e10
			for (int i = 0; i < 3563; i++) {
				// Scans left to right, so a slot cleared here is 0 when it becomes i and cannot
				// clear its own neighbour: 2e10, 3e9, 1e9 becomes 2e10, 0, 1e9. A following slot
				// at or above 1e10 is kept.
				if (corData[i] > 1e10 && corData[i + 1] < 1e10) {
					corData[i + 1] = 0;
				}
			}

			// Runs after offset removal, so negative results are zeroed too; for example, a raw
			// 4e8 minus a 1e7 offset gives 3.9e8, which becomes 0.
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
