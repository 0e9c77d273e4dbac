/*
 * Derives a binary OR signal from two source variables, chosen by the derived variable's name.
 * `initialize` stores the time window and registers one request per source with the class-wide
 * `REQUESTS` set, so it must run before `derive`. `derive` then reads each source back from that
 * set and gathers every change time inside the window. At each of those times it evaluates the OR
 * and emits a point only when the result changes.
 */
package cern.accsoft.cals.extr.derivations.commons.or;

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

public class V1 implements DerivedData {

    private static final long serialVersionUID = 3636434204236323500L;

    /**
     * One request set per class, shared by every instance. Each `initialize` adds its sources
     * here, and `derive` reads them back by the same name.
     */
    private static final DataRequestSet REQUESTS = DataRequestSetFactory.getInstance(V1.class);

    private Timestamp start;
    private Timestamp end;

    private String variableName;

    // variable names of subcomponents
    private List<String> variableNames = null;

    @Override
    public void initialize(Variable variable, Timestamp startTime, Timestamp endTime,
            Map<String, String> derivationVarNames, Map<String, Double> derivationConstant) {
        this.end = endTime;
        this.start = startTime;
        this.variableName = variable.getVariableName();
        // Any other name gives an empty list. Then `derive` checks no source, only `start` and
        // `end` are evaluated, and the result is a single 0 at `start`.
        this.variableNames = getVariableNames(this.variableName);
        for (String var : variableNames) {
            // Each source name is used both as the key and as the variable to fetch. `derive`
            // looks data up by that same name.
            REQUESTS.addDataSetAndLastRequest(var, var, startTime, endTime);
        }
    }

    @Override
    public TimeseriesDataSet derive(int index) throws DataAccessException, NewDataRequestedException {
        TimeseriesDataSet result = TimeseriesDataSetFactory.newTimeseriesDataSet(this.variableName);

        // The `TreeSet` keeps timestamps sorted and drops duplicates, so a change shared by both
        // sources is evaluated once.
        Set<Timestamp> distinctStamps = new TreeSet<Timestamp>();
        distinctStamps.add(start);

        List<TimeseriesDataSet> dataSetList = new ArrayList<TimeseriesDataSet>();

        for (String variable : this.variableNames) {
            TimeseriesDataSet ds = REQUESTS.getTimeseriesData(variable);
            dataSetList.add(ds);
            if (ds != null && ds.size() > 0) {
                // we only take data after start since the data at start is already included!
                for (TimeseriesData d : ds) {
                    if (d.getStamp().after(start)) {
                        distinctStamps.add(d.getStamp());
                    }
                }
            }
            else {
                // A missing or empty source means its state at `start` cannot be known, so the
                // derivation fails instead of guessing.
                throw new DataAccessException(7, "Not possible to determine the state of "
                        + variable + " at " + DateUtils.formatAsUTCTime(start) + " UTC");
            }
        }
        // Adding `end` makes the window's last instant always evaluated, even when no source
        // changes there.
        distinctStamps.add(end);

        // NaN means nothing has been emitted yet, so the first timestamp (`start`) is always
        // written.
        double lastValue = Double.NaN;
        // now loop over all entries
        for (Timestamp stamp : distinctStamps) {
            double newValue = Double.NaN;
            for (TimeseriesDataSet dataSet : dataSetList) {
                // all entries are included!
                NumericDoubleData doubleData = (NumericDoubleData) dataSet.getTimeseriesDataOrLast(stamp);
                // Only an exact 1 or 0 is accepted. One 1 is enough to stop checking the other
                // sources, and any other value aborts the derivation.
                if (doubleData.getDoubleValue() == 1) {
                    newValue = 1;
                    break;
                }
                else if (doubleData.getDoubleValue() != 0) {
                    throw new DataAccessException(7, "Expecting binary data. But "
                            + doubleData.getDoubleValue() + " was found at " + DateUtils.formatAsUTCTime(stamp)
                            + " UTC for " + dataSet.getVariableName());
                }
            }
            if (Double.isNaN(newValue)) {
                // no source was 1, so the OR result is 0
                newValue = 0;
            }
            // Only transitions are kept. For example, sources A=0, B=0 at `start`, then A=1 at t1,
            // with `end` later, give points (`start`, 0) and (t1, 1). `end` adds nothing, because
            // the value is still 1.
            if (Double.isNaN(lastValue) || lastValue != newValue) {
                result.add(new NumericDoubleData(stamp, newValue));
                lastValue = newValue;
            }
        }

        return result;
    }

    @Override
    public String getDrivingVariable(Variable variable) {
        // No single driving variable is reported; null is returned.
        return null;
    }

    /**
     * Maps each supported derived name to its two source variables, in a fixed order.
     */
    public List<String> getVariableNames(String varName) {
        List<String> requestedVarNames = new ArrayList<String>();
        if (varName.equals("LHC:BEAM_PRESENCE_B1_OR_B2")) {
            requestedVarNames.add("HX:SMP1_PRESENT");
            requestedVarNames.add("HX:SMP2_PRESENT");
        }
        else if (varName.equals("LHC.EIS:BEAM_COMBINED_STATUS")) {
            requestedVarNames.add("RD34.LR3:ST_FAILURE_WIC");
            requestedVarNames.add("RD34.LR7:ST_FAILURE_WIC");
        }
        return requestedVarNames;
    }

}
