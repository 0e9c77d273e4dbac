/*
 * Hands a timescaling request to the TimeScalingUtil method for the variable's data type, passing
 * on the data, the start and end stamps and the scaling properties. Only the NUMERIC,
 * VECTOR_NUMERIC and FUNDAMENTAL methods also receive the variable itself; NUMERIC_STATUS and
 * TEXTUAL get just the data.
 */
package cern.accsoft.cals.extr.client.utils;

import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;

import java.sql.Timestamp;

/**
 * Timescales a series by the data type of its variable, through {@link TimeScalingUtil}.
 */
public final class TimeScaling {

    private TimeScaling() {
    }

    /**
     * @return one point per step from startTime to endTime, both included
     */
    public static TimeseriesDataSet timescale(Variable variable, TimeseriesDataSet data, Timestamp startTime,
            Timestamp endTime, TimescalingProperties properties) throws DataAccessException {
        // A null data type makes the switch throw NullPointerException before any case is tried.
        switch (variable.getVariableDataType()) {
        case NUMERIC:
            return TimeScalingUtil.timescaleNumeric(variable, data, startTime, endTime, properties);
        case NUMERIC_STATUS:
            return TimeScalingUtil.timescaleNumericStatus(data, startTime, endTime, properties);
        case VECTOR_NUMERIC:
            return TimeScalingUtil.timescaleVectorNumeric(variable, data, startTime, endTime, properties);
        case TEXTUAL:
            return TimeScalingUtil.timescaleString(data, startTime, endTime, properties);
        case FUNDAMENTAL:
            return TimeScalingUtil.timescaleFundamental(variable, data, startTime, endTime, properties);
        default:
            // Reached by a data type that has no case above; 10 is the error code the exception
            // carries, and the message names the type.
            throw new DataAccessException(10, variable.getVariableDataType() + " cannot be timescaled");
        }
    }
}
