package cern.accsoft.cals.extr.client.service;

import cern.accsoft.cals.extr.domain.core.deriveddata.DerivationSet;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.commons.remoting.BusinessService;

import java.util.Map;

/**
 * Remote service for the derivation metadata of variables.
 */
public interface DerivationExtractionService extends BusinessService {

    /**
     * @return the derivation records of the variable (empty if it has none)
     */
    DerivationSet getDerivations(Variable variable);

    /**
     * @return the input variables of the variable's derivation: synonym name to variable name
     */
    Map<String, String> getDerivationVariableNames(Variable variable);

    /**
     * @return the constants of the variable's derivation: constant name to value
     */
    Map<String, Double> getDerivationConstant(Variable variable);
}
