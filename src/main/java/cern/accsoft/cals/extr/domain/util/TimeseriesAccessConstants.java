package cern.accsoft.cals.extr.domain.util;

import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;

/**
 * Shared constants of the time series access.
 */
public final class TimeseriesAccessConstants {

    /**
     * Thrown when a variable's native type is neither double nor long.
     */
    public static final DataAccessException VARIABLE_TYPE_EXCEPTION = new DataAccessException(10,
            "The native type of the variable is neither double nor long");

    private TimeseriesAccessConstants() {
    }
}
