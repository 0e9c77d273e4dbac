package cern.accsoft.cals.extr.client.service;

import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.commons.remoting.BusinessService;

/**
 * Remote service for fills and their beam modes.
 */
public interface LHCFillDataService extends BusinessService {

    /**
     * @return the fill with all its beam modes, or null if there is no such fill
     */
    LHCFill getLHCFillAndBeamModesByFillNumber(int fillNumber);
}
