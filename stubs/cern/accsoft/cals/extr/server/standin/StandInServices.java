/*
 * Stand-in for the data-extraction servers: answers the client's remote services by selecting from the
 * StandInData loaded from files.
 */
package cern.accsoft.cals.extr.server.standin;

import cern.accsoft.cals.extr.client.service.DerivationExtractionService;
import cern.accsoft.cals.extr.client.service.LHCFillDataService;
import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.client.service.TimeseriesDataService;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivationSet;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All four remote services over one data set.
 */
public class StandInServices implements MetaDataService, TimeseriesDataService, DerivationExtractionService,
        LHCFillDataService {

    private final StandInData data;

    public StandInServices(StandInData data) {
        this.data = data;
    }

    @Override
    public VariableSet getVariablesWithNameInListofStrings(List<String> variableNames) {
        VariableSet result = new VariableSet();
        for (String name : variableNames) {
            Variable variable = data.variables.get(StandInData.key(name));
            if (variable != null) {
                result.addVariable(variable);
            }
        }
        return result;
    }

    @Override
    public TimeseriesDataSet getDataInTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime) {
        TimeseriesDataSetImpl result = new TimeseriesDataSetImpl();
        result.setVariableName(variable.getVariableName());
        for (TimeseriesData point : points(variable)) {
            if (!point.getStamp().before(startTime) && !point.getStamp().after(endTime)) {
                result.add(point);
            }
        }
        return result;
    }

    @Override
    public TimeseriesData getLastDataPriorToTimestampWithinInterval(Variable variable, Timestamp time,
            long intervalMs) {
        TimeseriesData last = null;
        for (TimeseriesData point : points(variable)) {
            if (!point.getStamp().before(time)) {
                break;
            }
            if (point.getStamp().getTime() >= time.getTime() - intervalMs) {
                last = point;
            }
        }
        return last;
    }

    @Override
    public DerivationSet getDerivations(Variable variable) {
        DerivationSet result = new DerivationSet();
        result.addAll(data.derivations.getOrDefault(StandInData.key(variable.getVariableName()), List.of()));
        return result;
    }

    @Override
    public Map<String, String> getDerivationVariableNames(Variable variable) {
        return new LinkedHashMap<>(data.derivationInputs.getOrDefault(StandInData.key(variable.getVariableName()),
                Map.of()));
    }

    @Override
    public Map<String, Double> getDerivationConstant(Variable variable) {
        return new LinkedHashMap<>(data.derivationConstants.getOrDefault(
                StandInData.key(variable.getVariableName()), Map.of()));
    }

    @Override
    public LHCFill getLHCFillAndBeamModesByFillNumber(int fillNumber) {
        return data.fills.get(fillNumber);
    }

    private List<TimeseriesData> points(Variable variable) {
        return data.timeseries.getOrDefault(StandInData.key(variable.getVariableName()), List.of());
    }
}
