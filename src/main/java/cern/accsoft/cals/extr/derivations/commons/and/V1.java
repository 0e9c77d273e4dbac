/*
 * Derives a binary AND of several driver variables, which are chosen by a fixed table keyed on the
 * target variable name. initialize must run first: it records the time window, picks the drivers
 * and registers one data request per driver. derive then reads each driver's data and gathers
 * every stamp at which any driver changes, plus the window's start and end. At each stamp in time
 * order it yields 0 if any driver is 0 and 1 otherwise, emitting a point only when the result
 * changes. A driver with no data, or with a value other than 0 or 1, aborts the derivation with
 * error code 7.
 */
package cern.accsoft.cals.extr.derivations.commons.and;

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
import cern.accsoft.cals.extr.domain.util.DateUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The variable is binary.<br>
 * <br>
 * If any of the drivers or the variable are 0 at any point in the time, the result is 0 from that moment of time;<br>
 * if the result is 1, the constraint expires.<br>
 */

public class V1 implements DerivedData{
    
    private static final long serialVersionUID = 3636434204236323500L;
    /**
     * Static, so every instance of this class shares one request set, and driver data is stored
     * and looked up by driver name.
     */
    private static final DataRequestSet REQUESTS = DataRequestSetFactory.getInstance(V1.class);
    private Timestamp start;
    private Timestamp end;
    private String variableName;
    /**
     * Filled by initialize and read by derive, so derive on a fresh instance has no driver list.
     */
    private List<String> variableNames = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(final Variable variable, final Timestamp startTime, final Timestamp endTime
        , Map<String,String> name2Var, Map<String,Double> constantName2Value) {
        this.end = endTime;
        this.start = startTime;
        this.variableName = variable.getVariableName();
        this.variableNames = getVariableNames(variableName);

        for (String var : this.variableNames) {
            // The driver name is used both as the lookup key and as the variable to fetch, which
            // lets derive retrieve each data set by name.
            REQUESTS.addDataSetAndLastRequest(var, var, startTime, endTime);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unused") // The varible Index is not used.
    public TimeseriesDataSet derive(final int unused) throws DataAccessException, NewDataRequestedException {
        TimeseriesDataSet result = TimeseriesDataSetFactory.newTimeseriesDataSet(this.variableName);
        /* distinct timestamps where the drivers change their value */
        Set<Timestamp> distinctStamps = new TreeSet<Timestamp>();
        // A TreeSet keeps the stamps sorted in time order and drops duplicates. Seeding it with
        // start guarantees that the first emitted point is at the window start.
        distinctStamps.add(this.start);

        List<TimeseriesDataSet> dataSetList = new ArrayList<TimeseriesDataSet>();

        for (String var : this.variableNames) {
            TimeseriesDataSet ds = REQUESTS.getTimeseriesData(var);
            dataSetList.add(ds);
            // One empty or missing driver is enough to fail the whole derivation, because the AND
            // cannot be known at start without it.
            if (ds == null || ds.size()<=0) {
                throw new DataAccessException(7,
                    "Not possible to determine the state of " + var + " at "
                        + DateUtils.formatAsUTCTime(this.start) + " UTC");
            } else {
                for (TimeseriesData d : ds) {
                    // Stamps at or before start are skipped, since start is already in the set.
                    if (d.getStamp().after(this.start)) {
                        distinctStamps.add(d.getStamp());
                    }
                }
            }
        }
        // Adding end makes the state be checked again at the window's end, though a point is
        // emitted there only if the value changed.
        distinctStamps.add(this.end);

        NumericDoubleData doubleData;

        /* process the events, emitting a value only when it changes */
        double lastValue = Double.NaN;
        for (Timestamp stamp : distinctStamps) {
            double newValue = Double.NaN;
            for (TimeseriesDataSet dataSet : dataSetList) {
                // The cast to NumericDoubleData assumes every driver holds numeric data.
                doubleData = (NumericDoubleData)dataSet.getTimeseriesDataOrLast(stamp);
                // The first 0 settles the result and stops the loop, so drivers after it are not
                // checked for binary values at this stamp.
                if (doubleData.getDoubleValue() == 0) {
                    newValue = 0;
                    break;
                } else if (doubleData.getDoubleValue() != 1) {
                    throw new DataAccessException(7,
                        "Expecting binary data. But " + doubleData.getDoubleValue() 
                            + " was found at " + DateUtils.formatAsUTCTime(stamp)
                            + " UTC for " + dataSet.getVariableName()); 
                }
            }
            // Still NaN means no driver was 0 and every driver checked was exactly 1.
            if (Double.isNaN(newValue)) {
                newValue = 1;
            }
            // Example: with drivers A and B both 1 at start, 1 is emitted at start. B drops to 0
            // at t1, so 0 is emitted at t1. A drops to 0 at t2, leaving the result 0, so nothing
            // is emitted. Nothing is emitted at end either.
            if (Double.isNaN(lastValue) || lastValue != newValue) {
                result.add(new NumericDoubleData(stamp, newValue));
                lastValue = newValue;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDrivingVariable(final Variable unused) {
        // No single driving variable is named for this derivation.
        return null;
    }

    /**
     * Returns a list of linked variables whose data is needed to derive the variable given.
     * 
     * @param varName name of the variable.
     * @return list of variable names.
     */
    public List<String> getVariableNames(final String varName) {
        final List<String> requestedVarNames = new ArrayList<String>();

        // Each global cryo state is the AND of the same state in the eight sectors.
        if (varName.equals("GLOBAL_CRYOMAINTAIN.POSST")) {
            requestedVarNames.add("SEC12_SE12_CRYOMAINTAIN.POSST");
            requestedVarNames.add("SEC23_SE23_CRYOMAINTAIN.POSST");
            requestedVarNames.add("SEC34_SE34_CRYOMAINTAIN.POSST");
            requestedVarNames.add("SEC45_SE45_CRYOMAINTAIN.POSST");
            requestedVarNames.add("SEC56_SE56_CRYOMAINTAIN.POSST");
            requestedVarNames.add("SEC67_SE67_CRYOMAINTAIN.POSST");
            requestedVarNames.add("SEC78_SE78_CRYOMAINTAIN.POSST");
            requestedVarNames.add("SEC81_SE81_CRYOMAINTAIN.POSST");
        } else if (varName.equals("GLOBAL_CRYOSTART.POSST")) {
            requestedVarNames.add("SEC12_SE12_CRYOSTART.POSST");
            requestedVarNames.add("SEC23_SE23_CRYOSTART.POSST");
            requestedVarNames.add("SEC34_SE34_CRYOSTART.POSST");
            requestedVarNames.add("SEC45_SE45_CRYOSTART.POSST");
            requestedVarNames.add("SEC56_SE56_CRYOSTART.POSST");
            requestedVarNames.add("SEC67_SE67_CRYOSTART.POSST");
            requestedVarNames.add("SEC78_SE78_CRYOSTART.POSST");
            requestedVarNames.add("SEC81_SE81_CRYOSTART.POSST");
        } else if (varName.equals("LHC:BEAM_PRESENCE_B1_AND_B2")) {
            requestedVarNames.add("HX:SMP1_PRESENT");
            requestedVarNames.add("HX:SMP2_PRESENT");
        }
        // Any other name gives an empty list. derive then checks no drivers and emits a single 1
        // at start.
        return requestedVarNames;
    }
}
