/*
 * Builds time series data for a variable by splitting the requested window into periods, each
 * either read raw or corrected by a derivation picked according to the selection mode and
 * derivation time held by the controller. getDerivatedDataSet gets the periods from
 * getDerivationsToBeAppliedForDates and appends each period's data in turn. A derivation period
 * goes through getDataSetForDerivation, which initializes the derived data, fills its data
 * requests by reflective calls on the concrete subclass, derives in up to three passes, merges the
 * derivations applied to the inputs and clears the requests. Subclasses supply the raw reads, and
 * a metadata service must be set before any request needs a variable lookup.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.deriveddata.ApplicableDerivation;
import cern.accsoft.cals.extr.domain.core.deriveddata.DataRequest;
import cern.accsoft.cals.extr.domain.core.deriveddata.DataRequestSet;
import cern.accsoft.cals.extr.domain.core.deriveddata.DataRequestSetFactory;
import cern.accsoft.cals.extr.domain.core.deriveddata.Derivation;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivationSet;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivedData;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.exceptions.NewDataRequestedException;
import cern.accsoft.cals.extr.domain.util.DateUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class DerivedDataController extends AbstractService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DerivedDataController.class);

    /**
     * Resolves request variable names and driving variable names; set through setMetaDataService.
     */
    private MetaDataService metaDataService;

    /**
     * Stays null when the three-argument constructor gets a null selection, since the setter
     * ignores null.
     */
    private DerivationSelection derivationSelection;
    /**
     * Only read for BEST_AT_SPECIFIED_TIME, to keep the derivations created before this time.
     */
    private Timestamp derivationTime;

    protected DerivationSelection getDerivationSelection() {
        return derivationSelection;
    }

    protected Timestamp getDerivationTime() {
        return derivationTime;
    }

    /**
     * Defaults to raw data with no derivation time.
     */
    protected DerivedDataController(RequestInfo info) {
        this(info, DerivationSelection.RAW, null);
    }

    /**
     * A null selection or time leaves that field unchanged, because both setters skip nulls.
     */
    protected DerivedDataController(RequestInfo info, DerivationSelection derivationSelection, Timestamp derivationTime) {
        super(info);
        setDerivationSelection(derivationSelection);
        setDerivationTime(derivationTime);
    }

    /**
     * Besides direct use, fillRequests calls this by name when a request concerns the variable
     * being derived.
     */
    protected abstract TimeseriesDataSet getRawDataInTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime) throws DataAccessException;

    /**
     * Reached by name from fillRequests when a request on the derived variable asks for the window
     * plus the last value before it.
     */
    protected abstract TimeseriesDataSet getRawDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(Variable variable, Timestamp startTime, Timestamp endTime);

    /**
     * This method is used to retrieve the periods of derivation for a variable and adjusts the dates
     * requested for the various periods
     * @param variable The variable
     * @param derivations set of derivations for the variable
     * @param startTime The start time
     * @param endTime The end time
     * @return the derivations to be applied, one per period
     * @throws DataAccessException if an unexpected case is met
    */
    private List<ApplicableDerivation> getDerivationsToBeAppliedForDates(Variable variable, DerivationSet derivations, Timestamp startTime, Timestamp endTime) throws DataAccessException {
        // This single timestamp stands in for every null retiredIn, so all open derivations end at
        // the same instant within one call.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Periods are added in discovery order; the BEST modes build them from end to start and
        // reverse the list at the end.
        List<ApplicableDerivation> list = new ArrayList();
        // derivationSelection can be different from derivationSelectionAux, find the comment further below for an explanation
        DerivationSelection derivationSelectionAux = derivationSelection;
        // there is no past, present, future for virtual variables, they always have a past, present, future
        if (derivationSelection == DerivationSelection.RAW && variable.isVirtual()) {
            // Virtual variables have no raw data, so RAW is handled as BEST_NOW for them; the
            // check below still reads the field, which is RAW here, so all derivations are used.
            derivationSelectionAux = DerivationSelection.BEST_NOW;
        }
        switch (derivationSelectionAux) {
            case RAW:
                // RAW yields one period with no derivation covering the whole window.
                list.add(new ApplicableDerivation(variable.getVariableName(), null, startTime, endTime));
                break;
            case BEST_AT_SPECIFIED_TIME:
            case BEST_NOW:
                // Highest version first, so a newer derivation claims its period before an older
                // one; each claim moves auxEndTime to just before that derivation's validFrom.
                derivations.sortByVersionNumberDescending();
                Timestamp auxEndTime = endTime;
                Iterator<Derivation> derivationIt = null;
                if (derivationSelection.equals(DerivationSelection.BEST_AT_SPECIFIED_TIME)) {
                    // all derivations created before the derivation time 
                    derivationIt = derivations.subSetCreatedBefore(derivationTime).iterator();
                } else {
                    // all derivations
                    derivationIt = derivations.iterator();
                }
                // since we don't allow derivations with null end validity anymore, I initialize it with "now"
                while (derivationIt.hasNext()) {
                    Derivation derivation = derivationIt.next();
                    Timestamp safeRetiredIn = derivation.retiredIn() == null ? now:derivation.retiredIn();
                    // Example with window 0 to 100: a version 2 derivation valid from 60 gives
                    // A[60,100] and auxEndTime 59; a version 1 derivation valid 0 to 30 is valid
                    // at startTime but not at 59, so raw[31,59] and B[0,30] are added and the loop
                    // stops. Reversed, this gives B, raw, A.
                    if (derivation.isValidFor(startTime)) {
                        if (derivation.isValidFor(auxEndTime)) {
                            list.add(new ApplicableDerivation(variable.getVariableName(), derivation, startTime, auxEndTime));
                        } else {
                            list.add(new ApplicableDerivation(variable.getVariableName(), null, new Timestamp(safeRetiredIn.getTime() + 1), auxEndTime));
                            list.add(new ApplicableDerivation(variable.getVariableName(), derivation, startTime, safeRetiredIn));
                        }
                        break;
                    } else if (derivation.isValidFor(auxEndTime)) {
                        list.add(new ApplicableDerivation(variable.getVariableName(), derivation, derivation.validFrom(), auxEndTime));
                        auxEndTime = new Timestamp(derivation.validFrom().getTime() - 1);
                    } else if (derivation.validFrom().after(startTime) && safeRetiredIn.before(auxEndTime)) {
                        list.add(new ApplicableDerivation(variable.getVariableName(), null, new Timestamp(safeRetiredIn.getTime() + 1), auxEndTime));
                        list.add(new ApplicableDerivation(variable.getVariableName(), derivation, derivation.validFrom(), safeRetiredIn));
                        auxEndTime = new Timestamp(derivation.validFrom().getTime() - 1);
                    } else if (derivation.validFrom().after(auxEndTime)) {
                        continue;
                    } else if (safeRetiredIn.before(startTime)) {
                        list.add(new ApplicableDerivation(variable.getVariableName(), null, startTime, auxEndTime));
                        break;
                    } else {
                        // Thrown with code 7 when none of the cases above fits a derivation; the
                        // message includes the periods built so far.
                        throw new DataAccessException(7, "This case was not expected! Please contact the BE/CO/DM section!  " +
                               "startTime:" + startTime + " endTime:" + endTime + " auxEndTime:" + auxEndTime + " Derivation" + derivation + " list " + list);
                    }
                }
                // An empty list means no derivation claimed anything, so the whole window is raw.
                if (list.size() == 0) {
                    list.add(new ApplicableDerivation(variable.getVariableName(), null, startTime, endTime));
                } else {
                    // The last entry is the earliest period; a gap between startTime and its start
                    // is filled with raw data ending one millisecond before it.
                    ApplicableDerivation appDerivation = list.get(list.size() - 1);
                    if (appDerivation.getStartTime().after(startTime)) {
                        list.add(new ApplicableDerivation(variable.getVariableName(), null, startTime, new Timestamp(appDerivation.getStartTime().getTime() - 1)));
                    }
                }
                // Turns the end-to-start order into time order.
                Collections.reverse(list);
                break;
            case AVAILABLE_AT_TIME_OF_DATA:
                // Lowest version first, walking forward from startTime; each period is added after
                // the previous one, so no reverse is needed.
                derivations.sortByVersionNumberAscending();
                Timestamp auxStartTime = startTime;
                derivationIt = derivations.iterator();
                while (derivationIt.hasNext()) {
                    Derivation derivation = derivationIt.next();
                    // since we don't allow derivations with null end validity anymore, I initialize it with "now"
                    Timestamp safeRetiredIn = derivation.retiredIn() == null ? now:derivation.retiredIn();
                    // Valid at the current start: it either covers up to endTime and the loop
                    // stops, or covers up to its retirement and the next version continues one
                    // millisecond later.
                    if (derivation.isValidFor(auxStartTime)) {
                        if (derivation.isValidFor(endTime)) {
                            list.add(new ApplicableDerivation(variable.getVariableName(), derivation, auxStartTime, endTime));
                        } else {
                            list.add(new ApplicableDerivation(variable.getVariableName(), derivation, auxStartTime, safeRetiredIn));
                            auxStartTime = new Timestamp(safeRetiredIn.getTime() + 1);
                            continue;
                        }
                    } else if (derivation.isValidFor(endTime)) {
                        list.add(new ApplicableDerivation(variable.getVariableName(), null, auxStartTime, new Timestamp(derivation.validFrom().getTime() - 1)));
                        list.add(new ApplicableDerivation(variable.getVariableName(), derivation, derivation.validFrom(), endTime));
                    } else if (derivation.validFrom().after(auxStartTime) && safeRetiredIn.before(endTime)) {
                        list.add(new ApplicableDerivation(variable.getVariableName(), null, auxStartTime, new Timestamp(derivation.validFrom().getTime() - 1)));
                        list.add(new ApplicableDerivation(variable.getVariableName(), derivation, derivation.validFrom(), safeRetiredIn));
                        auxStartTime = new Timestamp(safeRetiredIn.getTime() + 1);
                        continue;
                    } else if (derivation.validFrom().after(endTime)) {
                        list.add(new ApplicableDerivation(variable.getVariableName(), null, auxStartTime, endTime));
                        break;
                    } else if (safeRetiredIn.before(auxStartTime)) {
                        continue;
                    } else {
                        throw new DataAccessException(7, "This case was not expected! Please contact the BE/CO/DM section!  " +
                            "startTime:" + startTime + " endTime:" + endTime + " auxStartTim:" + auxStartTime + " Derivation" + derivation + " list " + list);
                    }
                    // Only branches that close the window reach this point; the others continue or
                    // throw before it.
                    break;
                }
                // Nothing matched, so one raw period covers the whole window.
                if (list.size() == 0) {
                    list.add(new ApplicableDerivation(variable.getVariableName(), null, startTime, endTime));
                    break;
                }
                // If the last period ends early, e.g. at 80 in a window ending at 100, a raw
                // period from 81 to 100 closes the gap.
                ApplicableDerivation appDerivation = list.get(list.size() - 1);
                if (appDerivation.getEndTime().before(endTime)) {
                    list.add(new ApplicableDerivation(variable.getVariableName(), null, new Timestamp(appDerivation.getEndTime().getTime() + 1), endTime));
                }
                break;
            default:
                // Any other selection value ends with error code 10.
                throw new DataAccessException(10, derivationSelection + " not excpected!");
        }
        return list;
    }

    /**
     * Returns the data of the variable in the time window, with the applicable derivations applied.
     * Takes the variable itself instead of its name.
     */
    protected TimeseriesDataSet getDerivatedDataSet(Variable variable, Timestamp startTime, Timestamp endTime) throws DataAccessException {
        // set the derivations of the variable before use
        if (!variable.areDerivationsSet()) {
            // Derivations are loaded only when the variable does not already carry them.
            DerivationUtils.setVariableDerivations(variable, info);
        }
        TimeseriesDataSetImpl dataSet = new TimeseriesDataSetImpl();
        DerivationSet derivations = variable.getDerivations();
        // Periods come back in time order, so appending each period's data in sequence builds the
        // window from start to end.
        List<ApplicableDerivation> applicableDerivations = getDerivationsToBeAppliedForDates(variable, derivations, startTime, endTime);
        Iterator<ApplicableDerivation> applicableDerivationsIt = applicableDerivations.iterator();
        while (applicableDerivationsIt.hasNext()) {
            ApplicableDerivation applicableDerivation = applicableDerivationsIt.next();
            TimeseriesDataSet currentDataSet = null;
            // A period without a derivation means raw data, which virtual variables lack, so for
            // them it is error 98.
            if (applicableDerivation.getDerivation() == null) {
                // check that we are not trying to get rawdata for a virtual variable
                if (variable.isVirtual()) {
                    throw new DataAccessException(98, "There are no derivations for this variable created before the specified time.");
                }
                currentDataSet = getRawDataInTimeWindow(variable, applicableDerivation.getStartTime(), applicableDerivation.getEndTime());
            } else {
                // Every corrected period is logged at warning level with its derivation class and
                // UTC bounds.
                currentDataSet = getDataSetForDerivation(applicableDerivation.getDerivation(), variable, applicableDerivation.getStartTime(), applicableDerivation.getEndTime());
                LOGGER.warn("Correcting data for " + applicableDerivation.getVariableName() + " with " + applicableDerivation.getDerivation().getClassName() + " between " + DateUtils.formatAsUTCTime(applicableDerivation.getStartTime()) + " and " + DateUtils.formatTimestamp(applicableDerivation.getEndTime(), LoggingTimeZone.UTC_TIME)  + "\n");
            }
            dataSet.append(currentDataSet);
        }
        // Records under the variable's name which derivation covered which period, next to the
        // entries merged from the inputs' data sets.
        dataSet.addDerivationsApplied(variable.getVariableName(), applicableDerivations);
        dataSet.setVariable(variable);
        return dataSet;
    }

    /**
     * Loads the data each request of the derived data needs: it resolves the request's variable by
     * name, calls the method the request names on this controller with the request's parameter
     * types and arguments, and stores the result in the request. Requests that are already set are
     * skipped, so a call after NewDataRequestedException loads only the new ones.
     */
    private void fillRequests(Variable variable, DerivedData derivedData) throws DataAccessException {
        // The request set is looked up by the derived data's class, not by the instance.
        DataRequestSet requests = DataRequestSetFactory.getInstance(derivedData.getClass());
        Collection<DataRequest> dataRequests = requests.values();
        for (DataRequest request : dataRequests) {
            if (!request.isSet()) {
                try {
                    ArrayList<String> variableNames = new ArrayList<String>();
                    variableNames.add(request.getVariableName());
                    VariableSet variables = metaDataService.getVariablesWithNameInListofStrings(variableNames);
                    // Exactly one variable must match the name; zero or several matches is error
                    // 6.
                    if (variables.size() != 1) {
                        throw new DataAccessException(6, "Variable " + request.getVariableName() + " not found");
                    }
                    request.setVariable(variables.getVariable(0));
                    // If the request is related to the actual variable that is being processed, the getRawData* method needs to be used.
                    String methodName = request.getMethodName();
                    // For the variable being derived, the two public data method names are swapped
                    // for the raw methods declared above; any other method name is error 15.
                    if (variable.getVariableName().equalsIgnoreCase(request.getVariableName())) {
                        if (methodName.equals("getDataInTimeWindow")) {
                            methodName = "getRawDataInTimeWindow";
                        } else if (methodName.equals("getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval")) {
                            methodName = "getRawDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval";
                        } else {
                            throw new DataAccessException(15, "Unexpected case for " + methodName + ", please contact the BE/CO/DM section");
                        }
                    }
                    // getDeclaredMethod searches only the runtime class itself, so the concrete
                    // subclass must declare the named method with exactly these parameter types,
                    // or the lookup fails and becomes error 15 below.
                    Method m = this.getClass().getDeclaredMethod(methodName, request.getParameters());
                    // New data requested:
                    TimeseriesDataSetImpl dataSet = (TimeseriesDataSetImpl) m.invoke(this, request.getArguments());
                    request.setDataSet(dataSet);
                } catch (DataAccessException e) {
                    throw e;
                } catch (InvocationTargetException e) {
                    // A DataAccessException thrown inside the invoked method is rethrown
                    // unchanged; any other cause is printed and wrapped with code 15.
                    if(e.getTargetException() instanceof DataAccessException){
                        throw (DataAccessException) e.getTargetException();
                    } else {
                        e.printStackTrace();
                        throw new DataAccessException(15, e.getMessage());                        
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    throw new DataAccessException(15, e.getMessage());
                }
            }
        }
    }

    /**
     * Runs after the derivation; because fillRequests skips requests that are already set, data
     * sets left here would be reused by the next fill.
     */
    private void clearRequests(DerivedData derivedData) throws DataAccessException {
        DataRequestSet requests = DataRequestSetFactory.getInstance(derivedData.getClass());
        requests.clear();
    }

    /**
     * Copies the applied derivations recorded on each request's data set into the result, so the
     * result also lists corrections made to its inputs.
     */
    private void setAppliedDerivations(DerivedData derivedData, TimeseriesDataSet dataSet) {
        DataRequestSet requests = DataRequestSetFactory.getInstance(derivedData.getClass());
        for (DataRequest dataRequest : requests.values()) {
            TreeMap<String, List<ApplicableDerivation>> derivationsAppliedToVariable = ((TimeseriesDataSetImpl) dataRequest.getDataSet()).getDerivationsApplied();
            // A request whose data set has no derivation map adds nothing.
            if (derivationsAppliedToVariable != null) {
                Iterator<String> variableNamesWithDerivationsAppliedIt = derivationsAppliedToVariable.keySet().iterator();
                while (variableNamesWithDerivationsAppliedIt.hasNext()) {
                    String variableWithDerivationApplied = variableNamesWithDerivationsAppliedIt.next();
                    List<ApplicableDerivation> derivationsApplied = derivationsAppliedToVariable.get(variableWithDerivationApplied);
                    ((TimeseriesDataSetImpl) dataSet).addDerivationsApplied(variableWithDerivationApplied, derivationsApplied);
                }
            }
        }
    }

    /**
     * Runs one derivation over one period. It initializes the derived data with the variable, the
     * period and the derivation variable names and constant, then fills the requests, derives,
     * merges the applied derivations and clears the requests. Clearing comes last so that
     * setAppliedDerivations can still read the request data sets.
     */
    private TimeseriesDataSet getDataSetForDerivation(Derivation derivation, Variable variable, Timestamp startTime, Timestamp endTime) throws DataAccessException {
        TimeseriesDataSet dataSet = null;
        DerivedData derivedData = DerivationUtils.getDerivedDataInstance(derivation);
        derivedData.initialize(variable, startTime, endTime, getDerivationExtractionService().getDerivationVariableNames(variable), getDerivationExtractionService().getDerivationConstant(variable));
        // A virtual variable with no driving variable yet takes the one the derived data reports.
        if (variable.isVirtual() && variable.getDrivingVariable() == null) {
            variable.setDrivingVariable(derivedData.getDrivingVariable(variable));
        }
        fillRequests(variable, derivedData);
        dataSet = derive(variable, derivedData, 1);
        setAppliedDerivations(derivedData, dataSet);
        clearRequests(derivedData);
        ((TimeseriesDataSetImpl) dataSet).setVariable(variable);
        return dataSet;
    }

    /**
     * Each NewDataRequestedException loads the newly requested data and triggers another pass with
     * the next iteration number. Passes 1 to 3 are allowed; a fourth attempt fails with code 7.
     */
    private TimeseriesDataSet derive(Variable variable, DerivedData derivedData, int iteration) throws DataAccessException {
        if (iteration > 3) {
            throw new DataAccessException(7, "The maximum number of derivations has been reached3");
        }
        try {
            return derivedData.derive(iteration);
        } catch (NewDataRequestedException e) {
            // Only requests not yet set are loaded before the retry with the next iteration
            // number.
            fillRequests(variable, derivedData);
            return derive(variable, derivedData, iteration + 1);
        }
    }

    /**
     * Replace virtual variables (V_) by the "real" driving variables, keep non-virtual variables unchanged
     */
    protected VariableSet replaceVirtualVariablesByDriving (VariableSet variables) throws DataAccessException {
        // The output holds the non-virtual inputs in input order, followed by the driving
        // variables returned by the metadata service.
        VariableSet variablesFiltered = new VariableSet();
        ArrayList<String> drivingVariableNames = new ArrayList<String>();
        for (Variable variable : variables) {
            // keep non-virtual variables
            if (!variable.isVirtual()) {
                variablesFiltered.addVariable(variable);
            } else {
                // we have a virtual variable. Get the driving variable.
                if (!variable.areDerivationsSet()) {
                    DerivationUtils.setVariableDerivations(variable, info);
                }
                // The variable must have at least one derivation; the first one in the set decides
                // the driving variable.
                DerivedData derivedData = DerivationUtils.getDerivedDataInstance(variable.getDerivations().iterator().next());
                if (variable.getDrivingVariable() == null) {
                    variable.setDrivingVariable(derivedData.getDrivingVariable(variable));
                }
                // Driving names are gathered so that all of them are fetched with one metadata
                // query.
                drivingVariableNames.add(variable.getDrivingVariable());
            }
        }
        if (drivingVariableNames.size() > 0) {
            VariableSet drivingVariables = metaDataService.getVariablesWithNameInListofStrings(drivingVariableNames);
            for (Variable drivingVariable : drivingVariables) {
                // A driving variable must not be virtual itself; a virtual one is error 15.
                if (drivingVariable.isVirtual()) {
                    throw new DataAccessException(15, "Not expecting a virtual variable here!!! But Found: " + drivingVariable.getVariableName());
                }
                variablesFiltered.addVariable(drivingVariable);
            }
        }
        return variablesFiltered;
    }

    /**
     * A null argument is ignored and the current value is kept.
     */
    private void setDerivationSelection(DerivationSelection derivationSelection) {
        if (derivationSelection != null) {
            this.derivationSelection = derivationSelection;
        }
    }
    
    private void setDerivationTime(Timestamp derivationTime) {
        if (derivationTime != null) {
            this.derivationTime = derivationTime;
        }
    }
    
    /**
     * Must be set before fillRequests or replaceVirtualVariablesByDriving performs a lookup.
     */
    public void setMetaDataService(MetaDataService metaDataService) {
        this.metaDataService = metaDataService;
    }

}
