/*
 * Computes a normalized emittance point for each corrected-sigma sample, using the energy at or
 * last before that sample's stamp and a beta picked by the exact variable name. initialize must
 * run first: it maps the emittance name to the sigma variable and registers both requests on the
 * class-wide REQUESTS, which derive reads back by key. getDrivingVariable repeats the same name
 * mapping, so the two must change together.
 */
package cern.accsoft.cals.extr.derivations.bsrts.normalizedemittance;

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
import java.util.Map;

/**
 * Derives the normalized emittance from the corrected sigma and the energy:
 * emittance = sigma * sigma / beta * energy * 0.12 / 0.938, with beta chosen by variable name.
 */
public class V1 implements DerivedData {

	private static final long serialVersionUID = 2859158787660827314L;

	private static final DataRequestSet REQUESTS = DataRequestSetFactory.getInstance(V1.class);

	private String variableName = "";

	@Override
	public void initialize(Variable variable, Timestamp startTime, Timestamp endTime,
			Map<String, String> derivationVarNames, Map<String, Double> derivationConstant) {

		variableName = variable.getVariableName();

		// Registered as dataset-and-last, matching the getTimeseriesDataOrLast lookup in derive
		// that takes the energy value at or before each sigma stamp.
		REQUESTS.addDataSetAndLastRequest("ENERGY", "HX:ENG", startTime, endTime);


		String variableRequestedAux=variableName.replace("BEAM_NORM_EMIT","CORR_SIGMA");
		String variableRequestedAux1=variableRequestedAux.replace("BSRTS.5R4.B1","BSRCTL.B1");
		// Example: LHC.BSRTS.5R4.B1:BEAM_NORM_EMIT_H becomes LHC.BSRCTL.B1:CORR_SIGMA_H.
		String variableRequested=variableRequestedAux1.replace("BSRTS.5L4.B2","BSRCTL.B2");
		
		REQUESTS.addDataSetRequest("SIGMA", variableRequested, startTime, endTime);
	}

	@Override
	public TimeseriesDataSet derive(int iteration) throws DataAccessException, NewDataRequestedException {

		TimeseriesDataSet emmitanceDS = TimeseriesDataSetFactory.newTimeseriesDataSet(variableName);

		TimeseriesDataSet energyDS = REQUESTS.getTimeseriesData("ENERGY");
		TimeseriesDataSet sigmaDS = REQUESTS.getTimeseriesData("SIGMA");

		// Only exact name matches set beta; any other name keeps beta at -1.
		double beta = -1;
		if (variableName.equals("LHC.BSRTS.5L4.B2:BEAM_NORM_EMIT_H")) {
			beta = 126;
		} else if (variableName.equals("LHC.BSRTS.5L4.B2:BEAM_NORM_EMIT_V")) {
			beta = 340;
		} else if (variableName.equals("LHC.BSRTS.5R4.B1:BEAM_NORM_EMIT_H")) {
			beta = 177;
		} else if (variableName.equals("LHC.BSRTS.5R4.B1:BEAM_NORM_EMIT_V")) {
			beta = 200;
		}

		double emit = 0;
		// A null or empty sigma set yields an empty result set.
		if (sigmaDS != null && sigmaDS.size() > 0) {
			for (TimeseriesData sigma : sigmaDS) {
				TimeseriesData energyData = energyDS.getTimeseriesDataOrLast(sigma.getStamp());

				try {
					// Example: sigma 1.0, beta 177 and energy 450 give 1.0 / 177 * 450 * 0.12 /
					// 0.938, about 0.325. If the catch runs, emit keeps the previous point's
					// value, or 0 for the first, and that value is still stored.
					emit = sigma.getDoubleValue() * sigma.getDoubleValue() / beta * energyData.getDoubleValue() * 0.12
							/ 0.938;
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				TimeseriesData emmitanceData = new NumericDoubleData(sigma.getStamp(), emit);
				emmitanceDS.add(emmitanceData);
			}
		}

		return emmitanceDS;
	}

	@Override
	public String getDrivingVariable(Variable variable) {
		String variableRequestedAux=variable.getVariableName().replace("BEAM_NORM_EMIT","CORR_SIGMA");
		String variableRequestedAux1=variableRequestedAux.replace("BSRTS.5R4.B1","BSRCTL.B1");
		String variableRequested=variableRequestedAux1.replace("BSRTS.5L4.B2","BSRCTL.B2");
		return variableRequested;
	}

}
