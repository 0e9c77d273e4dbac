/*
 * Collects named DataRequest entries, kept sorted by request name because the set is a TreeMap.
 * Each add method builds a request whose first argument is null until DataRequest.setVariable
 * supplies the Variable, followed by the start and end timestamps and, for fixed intervals, the
 * scaling properties. getTimeseriesData reads back the stored result.
 */
package cern.accsoft.cals.extr.domain.core.deriveddata;

import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.TreeMap;

public class DataRequestSet extends TreeMap<String, DataRequest> implements Serializable{

	private static final long serialVersionUID = -7803063022424982063L;

	public DataRequestSet() {
        super();
    }
    
    public void addDataSetRequest(String requestName, String requestVariableName, Timestamp startTime, Timestamp endTime){
        
    	DataRequest requestDef = new DataRequest(requestVariableName, 
                                                     "getDataInTimeWindow", 
                                                     new Class[]{Variable.class, Timestamp.class, Timestamp.class}, 
                                                     new Object[]{null, startTime, endTime});
        // Adding under an existing name replaces the earlier request.
        this.put(requestName, requestDef);
    }
    
    public TimeseriesDataSet getTimeseriesData(String requestName){
    	// For an unknown name get returns null and the chained getDataSet call throws
    	// NullPointerException; a known request with no stored data set gives null.
    	return this.get(requestName).getDataSet();
    }
    
    public void addDataSetAndLastRequest(String requestName, String requestVariableName, Timestamp startTime, Timestamp endTime){
        
    	DataRequest requestDef = new DataRequest(requestVariableName, 
                "getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval", 
                new Class[]{Variable.class, Timestamp.class, Timestamp.class}, 
                new Object[]{null, startTime, endTime});
    	this.put(requestName, requestDef);
    }
    
    public void addDataInFixedIntervals(String requestName, String requestVariableName, Timestamp startTime, Timestamp endTime, TimescalingProperties timescaleProperties){
    	// Adds a fourth parameter type and a fourth argument together, so both arrays keep the
    	// same length.
    	DataRequest requestDef = new DataRequest(requestVariableName, 
                										 "getDataInFixedIntervals", 
                										 new Class[]{Variable.class, Timestamp.class, Timestamp.class, TimescalingProperties.class}, 
                										 new Object[]{null, startTime, endTime, timescaleProperties});
    	this.put(requestName, requestDef);
    }
}
