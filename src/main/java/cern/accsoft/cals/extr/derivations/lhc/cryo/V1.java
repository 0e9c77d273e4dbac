/*
 * Derives one time series per cooling loop from several logged cryogenic inputs and constants
 * configured for that loop. initialize resolves the loop's variable definition, checks that every
 * CryoSynonym has a variable, and registers each input with the DataRequestSet for one-minute
 * repeated sampling. derive, which needs initialize first, loads those series into the shared
 * dataSet field and computes one value per timestamp. Per timestamp it finds an outlet pressure by
 * fixed-point iteration on a friction pressure drop, computes a mass flow from valve opening and
 * lookup-table properties, and subtracts the QS constant and QEH input from mass flow times
 * enthalpy rise.
 */
package cern.accsoft.cals.extr.derivations.lhc.cryo;

import cern.accsoft.cals.extr.derivations.commons.VariableInfo;
import cern.accsoft.cals.extr.derivations.commons.VariableSynonym;
import cern.accsoft.cals.extr.derivations.commons.VirtualVariablesDefinitionProvider;
import cern.accsoft.cals.extr.derivations.lhc.cryo.util.MathUtil;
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
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Algorithm to calculate the qbs cryo value
 */
public class V1 implements DerivedData
{

    /**
     * the serialization id
     */
    private static final long serialVersionUID = 5867823821839011436L;

    /**
     * the logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(V1.class);

    /**
     * Used to calculate with BigDecimals.
     */
    private static MathContext mathContext = new MathContext(20, RoundingMode.HALF_UP);

    /**
     * input values repeated in fixed one-minute intervals
     */
    private static TimescalingProperties timescaleProperties = TimescalingProperties
            .getTimeScaleProperties(ScaleAlgorithm.REPEAT, Short.valueOf("1"), LoggingTimeInterval.MINUTE);

    /**
     * to hold parent input variables values
     */
    private DataRequestSet dataProvider = DataRequestSetFactory.getInstance(V1.class);

    /**
     * used to resolve the variables in the given cooling loop
     */
    private VirtualVariablesDefinitionProvider coolingLoopDefinitionProvider;

    /**
     * used to lookup the values of thermo dynamical properties
     */
    private LookupFunctionProvider lookupFunctionProvider;

    /**
     * the variable of the cooling loop
     */
    private String coolingLoopName;
    
    /**
     * the variable names in the formula
     */
    private Set<VariableInfo> derivedVariables = new LinkedHashSet<VariableInfo>();
    
    /**
     * holds the data to be derived from
     */
    private Map<VariableSynonym, TimeseriesDataSet> dataSet;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(
            Variable variable,
            Timestamp startTime,
            Timestamp endTime,
            Map<String, String> derivationVarNames,
            Map<String, Double> derivationConstants)
    {

        // Any failure here, including the null check and a missing synonym, reaches
        // exceptionHandler, which wraps it in a RuntimeException and rethrows, so initialize
        // either completes fully or throws.
        try
        {

            if (variable == null)
            {
                throw new RuntimeException("Variable must not be null");
            }

            // The variable name doubles as the cooling loop key; every later getVariableDefinition
            // and getConstantValue lookup uses it.
            this.coolingLoopName = variable.getVariableName();
            getVariableInfoProvider().fillConstantsMap(derivationConstants, variable);
            // The lambda turns each synonym name into a CryoSynonym with Enum.valueOf, which
            // throws IllegalArgumentException for a name that is not an enum constant.
            getVariableInfoProvider().fillSynonymsMap(derivationVarNames, variable, s -> CryoSynonym.valueOf(s));
            this.derivedVariables = getVariableInfoProvider().getVariableDefinition(coolingLoopName).getVariableInfos();
            // Runs after derivedVariables is replaced, so it checks the loop's definition rather
            // than the empty default set.
            validateDerivedVariables();
 
            for (VariableInfo var : this.derivedVariables)
            {
                // The same name serves as both arguments, which is the key derive later passes to
                // getTimeseriesData; the series is repeated into one-minute slots over startTime
                // to endTime.
                this.dataProvider.addDataInFixedIntervals(var.getVariableName(), var.getVariableName(), startTime, endTime, timescaleProperties);
            }
        }
        catch (Exception e)
        {
            exceptionHandler(e);
        }

    }

    /**
     * Builds the result series named after the cooling loop. The iteration argument is not read.
     * Since exceptionHandler always throws, the final return is reached only when every timestamp
     * was processed.
     */
    @Override
    public TimeseriesDataSet derive(int iteration) throws DataAccessException, NewDataRequestedException
    {
        final TimeseriesDataSet result = TimeseriesDataSetFactory.newTimeseriesDataSet(this.coolingLoopName);

        // An ArithmeticException anywhere in this block is logged with its own message, then,
        // like any other exception, wrapped and rethrown by exceptionHandler.
        try
        {
            // Rebuilt on every call; getVariableValue reads this field, so the calculate methods
            // only work after this loop has filled it.
            this.dataSet = new HashMap<VariableSynonym, TimeseriesDataSet>();
            for (VariableInfo variable : this.derivedVariables)
            {
                final TimeseriesDataSet ds = this.dataProvider.getTimeseriesData(variable.getVariableName());
                this.dataSet.put(variable.getVariableSynonym(), ds);
            }
            // A missing value at any timestamp throws from validateValues and aborts the whole
            // derivation, whereas a zero Reynolds number only turns that one timestamp into NaN.
            for (Timestamp stamp : extractTimeStamps(dataSet))
            {
                validateValues(dataSet, stamp);
                try
                {
                    final BigDecimal qBs = calculateQbs(stamp);
                    result.add(new NumericDoubleData(stamp, qBs.doubleValue()));
                }
                catch (final MZeroException e)
                {
                    // Raised by calculateFfl when the Reynolds number is zero, which happens
                    // whenever calculateM returns zero, that is, OPERCENT at or below 10.
                    LOGGER.warn("Got m = zero, using Double.NaN instead");
                    result.add(new NumericDoubleData(stamp, Double.NaN));
                }
            }
        }
        catch (ArithmeticException aE)
        {
            // A specific handling for this specific message
            LOGGER.error("The 0% variable has some values less than 10 for the time period queried");
            exceptionHandler(aE);
        }
        catch (Exception e)
        {
            exceptionHandler(e);
        }

        return result;
    }

    /**
     * Has the side effect of setting coolingLoopName, the same field initialize sets. Returns the
     * variable mapped to QEH for this loop, or null for a null variable.
     */
    @Override
    public String getDrivingVariable(Variable variable)
    {
        if (variable != null)
        {
            this.coolingLoopName = variable.getVariableName();
            return getVariableInfoProvider().getVariableDefinition(coolingLoopName).getVariableInfo(CryoSynonym.QEH)
                    .getVariableName();
        }
        return null;
    }

    /**
     * Replaces the default provider; without it, getVariableInfoProvider creates a class-based one
     * on first use.
     */
    public void setVariableNamesProvider(VirtualVariablesDefinitionProvider coolingLoopDefinitionProvider)
    {
        this.coolingLoopDefinitionProvider = coolingLoopDefinitionProvider;
    }

    /**
     * Replaces the default lookup provider; otherwise getLookupFunctionProvider creates one lazily
     * and keeps it.
     */
    public void setLookupFunctionProvider(LookupFunctionProvider lookupFunctionProvider)
    {
        this.lookupFunctionProvider = lookupFunctionProvider;
    }

    /**
     * Takes timestamps from whichever entry the HashMap iterates first and sorts them ascending in
     * the TreeSet; validateValues then requires every other input to have a value at each of them.
     * An empty map gives an empty set, so derive returns an empty series.
     */
    private Set<Timestamp> extractTimeStamps(Map<VariableSynonym, TimeseriesDataSet> dataSetMap)
    {
        final Set<Timestamp> timestamps = new TreeSet<Timestamp>();
        if (!dataSetMap.isEmpty())
        {
            final TimeseriesDataSet ds = dataSetMap.values().iterator().next();
            for (final TimeseriesData timeseriesData : ds)
            {
                timestamps.add(timeseriesData.getStamp());
            }
        }
        return timestamps;
    }


    /**
     * Always throws; callers rely on this to stop processing. The original exception is kept as
     * the cause.
     */
    private void exceptionHandler(Exception e)
    {
        final String message = "Error while computing the Qbs function in the specified time window."
                + "Maybe some input variable has no appropriate value.";
        final RuntimeException error = new RuntimeException(message, e);
        LOGGER.error(message, error);
        throw error;
    }

    /**
     * Every CryoSynonym constant must match at least one VariableInfo; extra variables are
     * allowed. The first missing synonym throws.
     */
    private void validateDerivedVariables()
    {
        for (CryoSynonym synonym : CryoSynonym.values())
        {
            boolean synonymFound = false;
            for (VariableInfo variableInfo : this.derivedVariables)
            {
                if (variableInfo.getVariableSynonym().equals(synonym))
                {
                    synonymFound = true;
                    break;
                }
            }
            if (!synonymFound)
            {
                throw new RuntimeException(
                        "No synonym variable defined for = " + synonym + " and the virtual variable = "
                                + coolingLoopName);
            }
        }
    }

    /**
     * Assumes dataSetMap holds an entry for every CryoSynonym, which validateDerivedVariables
     * guaranteed at initialize time.
     */
    private void validateValues(Map<VariableSynonym, TimeseriesDataSet> dataSetMap, Timestamp stamp)
    {
        for (final VariableSynonym synonym : CryoSynonym.values())
        {
            if (dataSetMap.get(synonym).getTimeseriesData(stamp) == null)
            {
                throw new RuntimeException("No data found for synonym = " + synonym + ", timestamp = " + stamp
                        + ", and virtual variable = " + coolingLoopName);
            }
        }
    }

    /**
     * p1 serves both as the starting guess for the p3 iteration and as the p1 of the enthalpy
     * lookup. Pressures arrive already passed through barToPascal.
     */
    private BigDecimal calculateQbs(Timestamp timestamp)
    {
        BigDecimal p1 = getVariableValue(CryoSynonym.P1, timestamp);
        BigDecimal t1 = getVariableValue(CryoSynonym.T1, timestamp);
        BigDecimal t3 = getVariableValue(CryoSynonym.T3, timestamp);
        final BigDecimal qEh = getVariableValue(CryoSynonym.QEH, timestamp);
        final BigDecimal qs = getConstantValue(ConstantSynonym.QS);

        // p3 must be known before h3 and m, since both are evaluated at it.
        final BigDecimal p3 = calculateP3(p1, timestamp);
        final BigDecimal h1 = getH1(t1, p1);
        final BigDecimal h3 = getH3(t3, p3);
        final BigDecimal m = calculateM(p3, timestamp);
        final BigDecimal massFlow = m.multiply(h3.subtract(h1));
        final BigDecimal qbsR = massFlow.subtract(qs).subtract(qEh);
        return qbsR;
    }

    // Iterates p3 until the relative change drops to 1% or below
    private BigDecimal calculateP3(BigDecimal p3, Timestamp timestamp)
    {
        // Fixed-point iteration p3' = p1 - deltaP(p3). Example: p1 = 100000, first p3' = 95000
        // gives a 5% change and loops; next p3' = 95500 gives about 0.53% and stops, returning
        // 95000, the value before the last update.
        BigDecimal p3Prime = p3;
        do
        {
            p3 = p3Prime;
            p3Prime = calculateP3Prime(p3, timestamp);
        } while (((p3Prime.subtract(p3)).divide(p3, mathContext).abs()).compareTo(BigDecimal.valueOf(0.01)) > 0);
        return p3;
    }

    private BigDecimal calculateP3Prime(BigDecimal p3, Timestamp timestamp)
    {
        // Always subtracts from the measured p1, not from the current guess, so each pass
        // recomputes the drop over the same inlet pressure.
        final BigDecimal p1 = getVariableValue(CryoSynonym.P1, timestamp);
        final BigDecimal deltaP = calculateDeltaP(p3, timestamp);
        return p1.subtract(deltaP);
    }

    private BigDecimal calculateDeltaP(BigDecimal p3, Timestamp timestamp)
    {
        // Computes ff * (m/nc)^2 / (rho * S^2) * L / D. Density is taken at the mean of T2 and T3
        // and at p1, not at the current p3 guess.
        final BigDecimal ff = calculateFf(p3, timestamp);
        final BigDecimal m = calculateM(p3, timestamp);
        final BigDecimal nc = getConstantValue(ConstantSynonym.nc);
        final BigDecimal l = getConstantValue(ConstantSynonym.L);
        final BigDecimal d = getConstantValue(ConstantSynonym.D);
        final BigDecimal s = getConstantValue(ConstantSynonym.S);
        final BigDecimal t2 = getVariableValue(CryoSynonym.T2, timestamp);
        final BigDecimal t3 = getVariableValue(CryoSynonym.T3, timestamp);
        final BigDecimal p1 = getVariableValue(CryoSynonym.P1, timestamp);
        final BigDecimal rho = getRho(t2.add(t3).divide(BigDecimal.valueOf(2), mathContext), p1);

        // m is divided by nc before squaring, giving the flow per channel.
        final BigDecimal factor1 = (m.divide(nc, mathContext)).pow(2);
        final BigDecimal factor2 = BigDecimal.ONE.divide(rho.multiply(s.pow(2)), mathContext);

        final BigDecimal numenator = ff.multiply(factor1).multiply(factor2).multiply(l);

        return numenator.divide(d, mathContext);
    }

    /**
     * Returns zero when OPERCENT is 10 or less. Otherwise m = 1.25e-5 * sqrt(p3 * rho) * KVMAX / R
     * * R^((OPERCENT - 10) / 100), optionally times the extra factor.
     */
    private BigDecimal calculateM(BigDecimal p3, Timestamp timestamp)
    {

        BigDecimal result = null;
        BigDecimal o_percent = getVariableValue(CryoSynonym.OPERCENT, timestamp);
        if (o_percent.compareTo(BigDecimal.TEN) <= 0)
        {
            result = BigDecimal.ZERO;
        }
        else
        {
            final BigDecimal t3 = getVariableValue(CryoSynonym.T3, timestamp);
            final BigDecimal p4 = getVariableValue(CryoSynonym.P4, timestamp);

            // Calculate "0%"-Value based on 10%
            o_percent = o_percent.subtract(BigDecimal.TEN);
            final BigDecimal rho = getRho(t3, p3);
            final BigDecimal r = getConstantValue(ConstantSynonym.R);

            final BigDecimal k_vmax = getConstantValue(ConstantSynonym.KVMAX);

            result = new BigDecimal("1.25");

            result = result.multiply(new BigDecimal("0.00001"));
            // sqrt, log and exp run in double precision, so m carries only double accuracy despite
            // the 20-digit MathContext; a NaN or infinite double makes BigDecimal.valueOf throw
            // NumberFormatException.
            final BigDecimal sqrt = BigDecimal.valueOf(Math.sqrt(p3.multiply(rho).doubleValue()));
            result = result.multiply(sqrt);
            result = result.multiply(k_vmax).divide(r, mathContext);

            final BigDecimal lnR = BigDecimal.valueOf(Math.log(r.doubleValue()));

            // Example: OPERCENT = 60 becomes 50, so the exponent is 0.5 * ln R and the factor is
            // sqrt(R), about 7.07 for R = 50.
            final BigDecimal expArg = o_percent.divide(BigDecimal.valueOf(100), mathContext).multiply(lnR);
            result = result.multiply(BigDecimal.valueOf(Math.exp(expArg.doubleValue())));

            // The extra factor applies only to subcritical flow, when p4/p3 is above 0.42; choked
            // flow keeps the factor of the critical ratio, about 1.
            if (p4.divide(p3, mathContext).compareTo(BigDecimal.valueOf(0.42)) > 0)
            {
                result = result.multiply(calculateM_ExtraFactor(p3, p4));
            }
        }

        return result;
    }

    /**
     * Only called when p4/p3 exceeds 0.42, so x stays above that bound here.
     */
    private BigDecimal calculateM_ExtraFactor(BigDecimal p3, BigDecimal p4)
    {
        // Factor = 9.57 * x^1.2 * (1 - x^0.4) with x = p4/p3. For x = 0.6 this is 9.57 * 0.5417 *
        // 0.1848 ≈ 0.958.
        BigDecimal result = BigDecimal.valueOf(9.57);
        final double p4OverP3 = p4.divide(p3, mathContext).doubleValue();
        result = result.multiply(BigDecimal.valueOf(Math.pow(p4OverP3, 1.2)));
        result = result.multiply(BigDecimal.ONE.subtract(BigDecimal.valueOf(Math.pow(p4OverP3, 0.4))));
        return result;
    }

    /**
     * Re = m * D / (nc * S * nu), with nu looked up at the mean of T2 and T3 and at p1. calculateM
     * is evaluated again here with the same p3.
     */
    private BigDecimal calculateRe(BigDecimal p3, Timestamp timeStamp)
    {
        final BigDecimal d = getConstantValue(ConstantSynonym.D);
        final BigDecimal nc = getConstantValue(ConstantSynonym.nc);
        final BigDecimal s = getConstantValue(ConstantSynonym.S);
        final BigDecimal t2 = getVariableValue(CryoSynonym.T2, timeStamp);
        final BigDecimal t3 = getVariableValue(CryoSynonym.T3, timeStamp);
        final BigDecimal p1 = getVariableValue(CryoSynonym.P1, timeStamp);
        final BigDecimal v = getNu(t2.add(t3).divide(BigDecimal.valueOf(2), mathContext), p1);
        final BigDecimal nominator = calculateM(p3, timeStamp).multiply(d);
        final BigDecimal denominator = nc.multiply(s).multiply(v);
        return nominator.divide(denominator, mathContext);
    }

    /**
     * Uses the larger of the Reynolds-based value and the roughness-based value.
     */
    private BigDecimal calculateFf(BigDecimal p3, Timestamp timestamp)
    {
        final BigDecimal ffl = calculateFfl(p3, timestamp);
        final BigDecimal ffr = calculateFfr();

        return ffl.max(ffr);
    }

    private BigDecimal calculateFfl(BigDecimal p3, Timestamp timeStamp)
    {
        // A zero Re can only come from m = 0, since D is multiplied in and the denominator divides
        // rather than scales the numerator.
        final BigDecimal re = calculateRe(p3, timeStamp);
        if (re.compareTo(BigDecimal.ZERO) == 0)
        {
            throw new MZeroException("m = 0 so calculation cannot be applied");
        }
        // Example: Re = 1500 gives 64 / 1500 ≈ 0.0427.
        if (re.compareTo(BigDecimal.valueOf(3000)) < 0)
        {
            return BigDecimal.valueOf(64).divide(re, mathContext);
        }

        // Example: Re = 10000 gives 0.3164 / 10 = 0.03164.
        if (re.compareTo(BigDecimal.valueOf(100000)) < 0)
        {
            final BigDecimal denominator = BigDecimal.valueOf(Math.pow(re.doubleValue(), 0.25));
            return BigDecimal.valueOf(0.3164).divide(denominator, mathContext);
        }

        // From Re = 100000 upward: 0.0032 + 0.221 / Re^0.237.
        final BigDecimal denominator = BigDecimal.valueOf(Math.pow(re.doubleValue(), 0.237));
        final BigDecimal result = BigDecimal.valueOf(0.221).divide(denominator, mathContext);
        return result.add(BigDecimal.valueOf(0.0032));

    }

    /**
     * Does not depend on the timestamp; it uses only the D and lowercase r constants, which are
     * distinct from the uppercase R used in calculateM.
     */
    private BigDecimal calculateFfr()
    {
        final BigDecimal d = getConstantValue(ConstantSynonym.D);
        final BigDecimal r = getConstantValue(ConstantSynonym.r);
        // r.add(r) is 2r; the quotient is computed in BigDecimal and the log10 in double.
        final double log = Math.log10(d.divide(r.add(r), mathContext).doubleValue());

        // ffr = 1 / (2 log10(D/(2r)) + 1.74)^2. With log10(D/(2r)) = 3 the base is 7.74 and ffr ≈
        // 0.0167. new BigDecimal(double) keeps the exact binary value of the double.
        final BigDecimal base = new BigDecimal((2 * log + 1.74));
        final BigDecimal denominator = base.pow(2);

        return BigDecimal.ONE.divide(denominator, mathContext);
    }

    private BigDecimal getH3(BigDecimal t3, BigDecimal p3)
    {
        // Lookup values cross as doubles in both directions, so the enthalpy has double precision.
        return BigDecimal.valueOf(this.getLookupFunctionProvider().getH3(t3.doubleValue(), p3.doubleValue()));
    }

    private BigDecimal getH1(BigDecimal t1, BigDecimal p1)
    {
        return BigDecimal.valueOf(this.getLookupFunctionProvider().getH1(t1.doubleValue(), p1.doubleValue()));
    }

    /**
     * Parameter names notwithstanding, callers also pass the mean of T2 and T3 and the pressure
     * p1.
     */
    private BigDecimal getRho(BigDecimal t3, BigDecimal p3)
    {
        return BigDecimal.valueOf(this.getLookupFunctionProvider().getRho(t3.doubleValue(), p3.doubleValue()));
    }

    private BigDecimal getNu(BigDecimal t, BigDecimal p)
    {
        return BigDecimal.valueOf(this.getLookupFunctionProvider().getNu(t.doubleValue(), p.doubleValue()));
    }

    private BigDecimal getVariableValue(CryoSynonym synonym, Timestamp stamp)
    {
        // The cast requires numeric data; any other TimeseriesData type throws ClassCastException.
        double value = ((NumericDoubleData) this.dataSet.get(synonym).getTimeseriesData(stamp)).getDoubleValue();
        switch (synonym)
        {
        // Only pressure synonyms go through MathUtil.barToPascal; temperatures, OPERCENT and QEH
        // are used as stored.
        case P1:
        case P3:
        case P4:
            value = MathUtil.barToPascal(value);
            break;
        default:
            break;
        }
        return BigDecimal.valueOf(value);
    }

    /**
     * Resolves the loop definition again on every call, so each constant is read from the provider
     * each time it is needed.
     */
    private BigDecimal getConstantValue(ConstantSynonym constant)
    {
        return BigDecimal.valueOf(getVariableInfoProvider().getVariableDefinition(coolingLoopName).getConstantInfo(constant)
                .getValue());
    }
    
    /**
     * Lazily creates the class-based provider on first use and reuses it afterwards unless the
     * setter replaces it.
     */
    private LookupFunctionProvider getLookupFunctionProvider()
    {
        if (this.lookupFunctionProvider == null)
        {
            this.lookupFunctionProvider = LookupFunctionProviderFactory.getClassBasedProvider();
        }
        return this.lookupFunctionProvider;
    }

    /**
     * Same lazy pattern as the lookup provider; getDrivingVariable can therefore work without
     * initialize having been called.
     */
    private VirtualVariablesDefinitionProvider getVariableInfoProvider()
    {
        if (this.coolingLoopDefinitionProvider == null)
        {
            this.coolingLoopDefinitionProvider = CoolingLoopDefinitionProviderFactory.getClassBasedProvider();
        }
        return this.coolingLoopDefinitionProvider;
    }

    /**
     * Exception for the m=0 calculation
     */
    private static class MZeroException extends RuntimeException
    {

        /**
         * the serialization id
         */
        private static final long serialVersionUID = 8474356281451398449L;

        /**
         * Unchecked, so it passes through the calculate methods without declarations and is caught
         * per timestamp in derive.
         */
        MZeroException(String string)
        {
            super(string);
        }
    }
    
    /**
     * Sets the data provider
     * @param dataProvider
     */
    public void setDataProvider(DataRequestSet dataProvider)
    {
        // Must be set before initialize, because initialize registers its requests on this object
        // and derive reads them back from it.
        this.dataProvider = dataProvider;
    }

}
