/*
 * Computes a beam-screen power value at each timestamp for one of five named derived variables.
 * initialize must run first: it stores the variable name, fills the constants and synonym maps,
 * and asks the data provider for every input series. derive then fetches each series keyed by its
 * synonym and takes the timestamps from one of them. For each stamp, calculateValue checks that
 * every input has data and selects an impedance formula, a synchrotron-radiation formula, or their
 * four-term sum by variable name. Non-null results go into the output set, and derive wraps any
 * exception in a RuntimeException.
 */
package cern.accsoft.cals.extr.derivations.power.to.beam.screen;

import cern.accsoft.cals.extr.derivations.commons.VariableInfo;
import cern.accsoft.cals.extr.derivations.commons.VariableSynonym;
import cern.accsoft.cals.extr.derivations.commons.VirtualVariablesDefinitionProvider;
import cern.accsoft.cals.extr.derivations.commons.VirtualVariablesDefinitionProviderImpl;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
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

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the Power to beam screen derived variable calculation.
 * 
 * It calculates the power deposited to the beam screen as a sum of two contributions:
 * 1-BeamCoupling Impedance and 2-Synchrotron Radiation
 * 
 */
public class V1 implements DerivedData {

	private static final long serialVersionUID = 6860706002990494000L;
	private static final Logger LOGGER = LoggerFactory.getLogger(V1.class);

	private DataRequestSet dataProvider = DataRequestSetFactory.getInstance(V1.class);
	/**
	 * Every input is requested in fixed one-minute steps using the REPEAT scaling algorithm.
	 */
	private static final TimescalingProperties inputScalingProperties = TimescalingProperties.getTimeScaleProperties(
			ScaleAlgorithm.REPEAT, Short.valueOf("1"), LoggingTimeInterval.MINUTE);
	private final VirtualVariablesDefinitionProvider variableDefinitionProvider = new VirtualVariablesDefinitionProviderImpl();

	/*
	 * Contains the variables required to calculate the derived variable.
	 */
	private Set<VariableInfo> derivedVariables;
	/**
	 * Set in initialize; it names the result set and chooses the formula branch in calculateValue.
	 */
	private String variableName;

	@Override
	public void initialize(Variable variable, Timestamp startTStamp, Timestamp endTStamp,
			Map<String, String> derivationVarNames, Map<String, Double> derivationConstants) {

		Objects.requireNonNull(variable);
		this.variableName = variable.getVariableName();
		// Load the derivation constants defined for the given derived variable
		variableDefinitionProvider.fillConstantsMap(derivationConstants, variable);
		// Load the derivation variables and their synonyms for the given derived variable
		variableDefinitionProvider.fillSynonymsMap(derivationVarNames, variable, BeamScreenSynonym::valueOf);
		// Get the input variables of the virtual variable definition
		derivedVariables = variableDefinitionProvider.getVariableDefinition(variableName).getVariableInfos();

		// The variable name serves as both request key and variable name, and derive later looks
		// the series up under that same name.
		for (VariableInfo var : derivedVariables) {
			dataProvider.addDataInFixedIntervals(var.getVariableName(), var.getVariableName(), startTStamp, endTStamp,
					inputScalingProperties);
		}
	}

	@Override
	public TimeseriesDataSet derive(final int calculationCounter) throws DataAccessException, NewDataRequestedException {
		final TimeseriesDataSet result = TimeseriesDataSetFactory.newTimeseriesDataSet(variableName);

		try {
			// Create a map synonym --> TimeseriesDataSet for all raw time series required for the derivation
			final Map<VariableSynonym, TimeseriesDataSet> dataSet = derivedVariables.stream().collect(
					Collectors.toMap(VariableInfo::getVariableSynonym,
							var -> dataProvider.getTimeseriesData(var.getVariableName())));

			// Stamps come only from the first series in the map. The TreeSet adds results in
			// ascending time order. A stamp that this series has but another lacks fails in
			// validateValues.
			extractTimeStamps(dataSet)
					.stream()
					.forEach(
							stamp -> calculateValue(dataSet, stamp)
									.ifPresent(
											bigDecValue -> result.add(new NumericDoubleData(stamp, bigDecValue
													.doubleValue()))));
			return result;
		} catch (final Exception e) {
			// Any failure, including DataAccessException and NewDataRequestedException, leaves
			// derive as this RuntimeException, so no partial result is returned.
			throw new RuntimeException(
					"Error while computing the Power to Beam Screen function in the specified time window.", e);
		}
	}

	/**
	 * Returns empty when the variable name matches no branch or when a formula yields null.
	 */
	private Optional<BigDecimal> calculateValue(Map<VariableSynonym, TimeseriesDataSet> dataSet, Timestamp stamp) {

		validateValues(dataSet, stamp);
		BigDecimal res = null;

		// B1 variables read the _1 inputs and B2 variables the _2 inputs, while the energy E is
		// shared by both beams.
		if (variableName.equals("LHC.QBS_CALCULATED_ARC_IMPED.B1")) {
			res = getImpedValue(getValueFor(BeamScreenSynonym.LEN_1, stamp, dataSet),
					getValueFor(BeamScreenSynonym.INT_1, stamp, dataSet), getValueFor(BeamScreenSynonym.N1, stamp,
							dataSet), getValueFor(BeamScreenSynonym.E, stamp, dataSet));
		} else if (variableName.equals("LHC.QBS_CALCULATED_ARC_IMPED.B2")) {
			res = getImpedValue(getValueFor(BeamScreenSynonym.LEN_2, stamp, dataSet),
					getValueFor(BeamScreenSynonym.INT_2, stamp, dataSet), getValueFor(BeamScreenSynonym.N2, stamp,
							dataSet), getValueFor(BeamScreenSynonym.E, stamp, dataSet));

		} else if (variableName.equals("LHC.QBS_CALCULATED_ARC_SYNCH_RAD.B1")) {

			res = getPrsValue(getValueFor(BeamScreenSynonym.INT_1, stamp, dataSet), getValueFor(BeamScreenSynonym.E,
					stamp, dataSet), getValueFor(BeamScreenSynonym.N1, stamp, dataSet));
		} else if (variableName.equals("LHC.QBS_CALCULATED_ARC_SYNCH_RAD.B2")) {
			res = getPrsValue(getValueFor(BeamScreenSynonym.INT_2, stamp, dataSet), getValueFor(BeamScreenSynonym.E,
					stamp, dataSet), getValueFor(BeamScreenSynonym.N2, stamp, dataSet));
		} else if (variableName.equals("LHC.QBS_CALCULATED_ARC.TOTAL")) {
			BigDecimal resImped1 = getImpedValue(getValueFor(BeamScreenSynonym.LEN_1, stamp, dataSet),
					getValueFor(BeamScreenSynonym.INT_1, stamp, dataSet), getValueFor(BeamScreenSynonym.N1, stamp,
							dataSet), getValueFor(BeamScreenSynonym.E, stamp, dataSet));
			BigDecimal resImped2 = getImpedValue(getValueFor(BeamScreenSynonym.LEN_2, stamp, dataSet),
					getValueFor(BeamScreenSynonym.INT_2, stamp, dataSet), getValueFor(BeamScreenSynonym.N2, stamp,
							dataSet), getValueFor(BeamScreenSynonym.E, stamp, dataSet));
			BigDecimal resPsr1 = getPrsValue(getValueFor(BeamScreenSynonym.INT_1, stamp, dataSet),
					getValueFor(BeamScreenSynonym.E, stamp, dataSet), getValueFor(BeamScreenSynonym.N1, stamp, dataSet));

			BigDecimal resPsr2 = getPrsValue(getValueFor(BeamScreenSynonym.INT_2, stamp, dataSet),
					getValueFor(BeamScreenSynonym.E, stamp, dataSet), getValueFor(BeamScreenSynonym.N2, stamp, dataSet));

			// The total is empty if any of the four terms is null, for example a zero length on
			// either beam while its N is non-zero.
			if (resImped1 == null || resImped2 == null || resPsr1 == null || resPsr2 == null) {
				res = null;
			} else {
				res = resImped1.add(resImped2).add(resPsr1).add(resPsr2);
			}
		}

		return Optional.ofNullable(res);

	}

	/**
	 * Calculation of BeamCoupling to beam screen:
	 *  4.601e-40 * (len/4)^{-3/2} * int^2 / N * sqrt{ 1.0048 + 0.0003154 E }
	 * Returns 0 if N is 0, and null if len is 0.
	 */

	private BigDecimal getImpedValue(BigDecimal lenValue, BigDecimal intValue, BigDecimal nValue, BigDecimal eValue) {

		try {
			// The comparison is done on doubles, so a zero with any scale, such as 0.00, counts as
			// zero. Because N is tested first, N = 0 with len = 0 gives 0.
			if (nValue.doubleValue() == BigDecimal.ZERO.doubleValue()) {

				return BigDecimal.ZERO;
			} else if ((nValue.doubleValue() != BigDecimal.ZERO.doubleValue())
					&& (lenValue.doubleValue() == BigDecimal.ZERO.doubleValue())) {

				return null;
			}

			// Dividing by 4 always terminates, so no MathContext is needed. For len = 4 the factor
			// is 1. A negative length, or a negative radicand in the square root below, gives NaN,
			// which BigDecimal.valueOf rejects with NumberFormatException.
			Double powRes = Math.pow((lenValue.divide(BigDecimal.valueOf(4L))).doubleValue(), -1.5);
			Double sqrtRes = Math.sqrt((eValue.multiply(BigDecimal.valueOf(0.0003154))).add(BigDecimal.valueOf(1.0048))
					.doubleValue());

			// Worked case: len = 4, int = 1e11, N = 2, E = 0 gives 4.601e-40 * 1 * 1e22 * 0.5 *
			// 1.0024, about 2.306e-18.
			return BigDecimal.valueOf(4.601e-40).multiply(BigDecimal.valueOf(powRes.doubleValue()))
					.multiply(intValue.pow(2)).multiply(BigDecimal.valueOf(Math.pow(nValue.doubleValue(), -1)))
					.multiply(BigDecimal.valueOf(sqrtRes.doubleValue()));
		} catch (NumberFormatException e) {

		}

		// Reached when a NaN or infinite intermediate makes BigDecimal.valueOf throw.
		return null;
	}

	/**
	 * Calculation of Synchrotron Radiation to beam screen:
	 * int / 3.2292e14 * 0.33 * 53.4 * (E/7000)^4
	 * Returns 0 if N is 0.
	 */

	private BigDecimal getPrsValue(BigDecimal intValue, BigDecimal eValue, BigDecimal nValue) {

		try {
			if (nValue.doubleValue() == BigDecimal.ZERO.doubleValue()) {

				return BigDecimal.ZERO;
			}

			// The reciprocal 1 / 3.2292e14 is computed in double precision.
			Double powRes = Math.pow(3.2292e14, -1);
			// E / 7000 needs DECIMAL64, because a non-terminating quotient would otherwise throw
			// ArithmeticException. For example, int = 3.2292e14 and E = 7000 give 1 * 0.33 * 53.4
			// * 1 = 17.622.
			return intValue.multiply(BigDecimal.valueOf(powRes.doubleValue()))
					.multiply(BigDecimal.valueOf(0.33)).multiply(BigDecimal.valueOf(53.4))
					.multiply(((eValue.divide(BigDecimal.valueOf(7000L), MathContext.DECIMAL64)).pow(4)));
		} catch (NumberFormatException e) {

		}
		return null;
	}

	/**
	 * Get the value of the given synonym at the given timestamp from the dataset.
	 */
	private static BigDecimal getValueFor(BeamScreenSynonym synonym, Timestamp stamp,
			Map<VariableSynonym, TimeseriesDataSet> dataSet) {

		// The cast assumes every input is numeric double data. A NaN or infinite input makes
		// BigDecimal.valueOf throw; the exception is logged to stderr and rethrown. Since the
		// arguments are evaluated before getImpedValue or getPrsValue runs, this escapes through
		// derive rather than becoming null.
		final double value = ((NumericDoubleData) dataSet.get(synonym).getTimeseriesData(stamp)).getDoubleValue();
		try {

			return BigDecimal.valueOf(value);
		} catch (NumberFormatException e) {
			System.err.println("Value :" + value + " Tstamp :" + stamp.toString() + " Synonym :" + synonym.toString());
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Every synonym from derivedVariables must have non-null data at the stamp. Otherwise the
	 * whole derivation aborts through the catch in derive.
	 */
	private void validateValues(Map<VariableSynonym, TimeseriesDataSet> dataSetMap, Timestamp stamp) {
		boolean match = derivedVariables.stream().map(VariableInfo::getVariableSynonym)
				.allMatch(s -> (dataSetMap.get(s).getTimeseriesData(stamp)) != null);
		if (!match) {
			throw new RuntimeException("No data found for a synonym, timestamp = " + stamp + ", and virtual variable = "
					+ variableName);
		}
	}

	/**
	 * An empty map yields no stamps, so derive returns an empty set.
	 */
	private Set<Timestamp> extractTimeStamps(Map<VariableSynonym, TimeseriesDataSet> dataSetMap) {
		Set<Timestamp> timestamps = new TreeSet<>();

		if (!dataSetMap.isEmpty()) {
			final TimeseriesDataSet ds = dataSetMap.values().iterator().next();
			for (TimeseriesData timeseriesData : ds) {
				timestamps.add(timeseriesData.getStamp());
			}
		}
		return timestamps;
	}

	@Override
	public String getDrivingVariable(Variable variable) {
		// Reports no driving variable.
		return null;
	}

	/**
	 * Replaces the factory-made provider. It must be called before initialize, because initialize
	 * registers its requests on the current provider and derive reads from that same provider.
	 */
	public void setDataProvider(DataRequestSet dataProvider) {
		this.dataProvider = dataProvider;
	}

}
