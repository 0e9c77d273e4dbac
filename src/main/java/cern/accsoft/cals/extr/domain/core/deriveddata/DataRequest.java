/*
 * Holds one data-fetch call for a single variable as a method name, parameter types and an
 * argument array, plus the TimeseriesDataSet result once stored. isSet reports whether a result
 * has been stored.
 */
package cern.accsoft.cals.extr.domain.core.deriveddata;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;

import java.io.Serializable;

/**
 * DataRequest for internal caching of data requests.
 *
 */
public class DataRequest implements Serializable {
	private static final long serialVersionUID = -1872898361427327050L;

	private final String variableName;
    
	private final String methodName;
	
    /**
     * Both arrays are stored as given, not copied, so the getters return the same arrays the
     * caller passed in.
     */
    private final Class<?>[] parameterTypes;
    
    private final Object[] arguments;
    
    private TimeseriesDataSet dataSet;
    
    private Variable var;

    public DataRequest(String variableName, String methodName, Class<?>[] parameters, Object[] arguments) {
    	this.methodName = methodName;
        this.parameterTypes = parameters;
        this.arguments = arguments;
        this.variableName = variableName;
    }

    public String getMethodName() {
        return methodName;
    }

    public Class<?>[] getParameters() {
        return parameterTypes;
    }

    public Object[] getArguments() {
        return arguments;
    }
    
    /**
     * Writes the variable into argument slot 0 as well as the field, so arguments must hold at
     * least one element; DataRequestSet leaves that slot null for this call to fill.
     */
    public void setVariable(Variable var) {
        this.arguments[0] = var;
        this.var = var;
    }
    
    public String getVariableName(){
        return this.variableName;
    }

    public void setDataSet(TimeseriesDataSet dataSet) {
        this.dataSet = dataSet;
    }
    
    public TimeseriesDataSet getDataSet(){
        return this.dataSet;
    }
    
    public Variable getVariable(){
    	return this.var;
    }
    
    public boolean isSet(){
        return this.dataSet == null ? false : true;
    }
}
