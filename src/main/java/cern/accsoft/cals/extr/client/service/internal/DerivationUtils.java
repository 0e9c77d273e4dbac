package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.DerivationExtractionService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.domain.core.deriveddata.Derivation;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivationSet;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivedData;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;

/**
 * Loads the derivations of variables and creates the derivation plug-ins.
 */
final class DerivationUtils {

    private DerivationUtils() {
    }

    /**
     * Sets the derivation records of the variable as the server knows them (an empty set if it has none).
     */
    static void setVariableDerivations(Variable variable, RequestInfo info) throws DataAccessException {
        DerivationSet derivations = ServiceLocator.getService(DerivationExtractionService.class, info)
                .getDerivations(variable);
        variable.setDerivations(derivations == null ? new DerivationSet() : derivations);
    }

    /**
     * @return a new instance of the derivation's plug-in class, made with its no-argument constructor
     */
    static DerivedData getDerivedDataInstance(Derivation derivation) throws DataAccessException {
        try {
            return (DerivedData) Class.forName(derivation.getClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new DataAccessException(15, "Cannot create the derivation " + derivation.getClassName() + ": " + e);
        }
    }
}
