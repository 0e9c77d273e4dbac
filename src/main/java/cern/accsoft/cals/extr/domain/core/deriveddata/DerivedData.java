/*
 * Declares what a derivation implementation offers: initialize receives the variable to derive, a
 * time window and named string and double parameters; derive returns a TimeseriesDataSet for a
 * given iteration and may throw DataAccessException or NewDataRequestedException;
 * getDrivingVariable returns a name for a Variable.
 */
package cern.accsoft.cals.extr.domain.core.deriveddata;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.exceptions.NewDataRequestedException;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

public interface DerivedData extends Serializable{
    
    public void initialize(Variable variableToBeDerived, 
                           Timestamp startTime, 
                           Timestamp endTime, 
                           Map<String, String> stringParameters, 
                           Map<String, Double> doubleParameters);

    public TimeseriesDataSet derive(int iteration) throws DataAccessException, NewDataRequestedException;
    
    String getDrivingVariable(Variable var);
}
