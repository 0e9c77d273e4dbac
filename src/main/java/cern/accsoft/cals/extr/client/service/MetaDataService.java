package cern.accsoft.cals.extr.client.service;

import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.commons.remoting.BusinessService;

import java.util.List;

/**
 * Remote service for the metadata of variables.
 */
public interface MetaDataService extends BusinessService {

    /**
     * @return the variables whose names are in the list (names compared ignoring case), in the order of the list
     */
    VariableSet getVariablesWithNameInListofStrings(List<String> variableNames);
}
