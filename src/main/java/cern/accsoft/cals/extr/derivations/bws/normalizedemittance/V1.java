package cern.accsoft.cals.extr.derivations.bws.normalizedemittance;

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
 * Derives the normalized emittance of a wire scanner variable. It loads the energy (HX:ENG) and the sigma dataset,
 * whose variable name is the emittance variable name with NORM_EMIT replaced by SIGMA; the sigma variable is also
 * the driving variable (see getDrivingVariable).
 * 
 * emittance = sigma * sigma / beta * energy * 0.12 / 0.938, whereby sigma values are taken from the sigma dataset,
 * beta is chosen according to the variable name and the energy is the value at or last before the sigma stamp.
 * 
 */
public class V1 implements DerivedData {

	private static final long serialVersionUID = 2859158787660827314L;

	private static final DataRequestSet REQUESTS = DataRequestSetFactory.getInstance(V1.class);

	private String variableName = "";

	@Override
	public void initialize(Variable variable, Timestamp startTime, Timestamp endTime,
			Map<String, String> derivationVarNames, Map<String, Double> derivationConstant) {

		variableName = variable.getVariableName();

		// Energy is requested together with its last value, so a sigma stamp before the first
		// energy point in the window still finds one.
		REQUESTS.addDataSetAndLastRequest("ENERGY", "HX:ENG", startTime, endTime);

		// TODO FIXME, search a way to associate sigma value to a corresponding emittance variable
		String variableRequested = variableName.replace("NORM_EMIT", "SIGMA");
		REQUESTS.addDataSetRequest("SIGMA", variableRequested, startTime, endTime);
	}

	@Override
	public TimeseriesDataSet derive(int iteration) throws DataAccessException, NewDataRequestedException {

		TimeseriesDataSet emmitanceDS = TimeseriesDataSetFactory.newTimeseriesDataSet(variableName);

		TimeseriesDataSet energyDS = REQUESTS.getTimeseriesData("ENERGY");
		TimeseriesDataSet sigmaDS = REQUESTS.getTimeseriesData("SIGMA");
		
		double beta = -1;
		// This is a substring match, so any name containing one of these prefixes qualifies. If
		// none matches, beta stays at -1.
		if (variableName.contains("LHC.BWS.5R4.B1H")) {
			beta = 166;
		} else if (variableName.contains("LHC.BWS.5R4.B1V")) {
			beta = 288;
		} else if (variableName.contains("LHC.BWS.5L4.B2H")) {
			beta = 123;
		} else if (variableName.contains("LHC.BWS.5L4.B2V")) {
			beta = 404;
		}

		double emit = 0;
		// One emittance point per sigma point, with the same stamp.
		for (TimeseriesData sigma : sigmaDS) {
			
			TimeseriesData energyData = energyDS.getTimeseriesDataOrLast(sigma.getStamp());

			try {
				// For example, sigma 2, beta 166 and energy 450 give 4 / 166 * 450 * 0.12 / 0.938,
				// about 1.387.
				emit = sigma.getDoubleValue() * sigma.getDoubleValue() / beta * energyData.getDoubleValue() * 0.12
						/ 0.938;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

			TimeseriesData emmitanceData = new NumericDoubleData(sigma.getStamp(), emit);

			emmitanceDS.add(emmitanceData);
		}

		return emmitanceDS;
	}

	@Override
	public String getDrivingVariable(Variable variable) {
		// Same replacement as initialize, so the driving variable is the sigma variable loaded
		// there.
		return variable.getVariableName().replace("NORM_EMIT", "SIGMA");
	}

}
