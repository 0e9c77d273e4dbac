package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.DerivationExtractionService;
import cern.accsoft.cals.extr.client.service.RequestInfo;

/**
 * Base of the client services: keeps the caller's request info and reaches the remote services with it.
 */
abstract class AbstractService {

    protected RequestInfo info;

    protected AbstractService(RequestInfo info) {
        this.info = info;
    }

    protected DerivationExtractionService getDerivationExtractionService() {
        return ServiceLocator.getService(DerivationExtractionService.class, info);
    }
}
