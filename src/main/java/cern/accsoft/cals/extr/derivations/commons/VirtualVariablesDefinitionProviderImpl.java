/*
 * Keeps, per derived variable name, a set of synonym entries and a set of constant entries in two
 * separate maps. fillSynonymsMap and fillConstantsMap each build a fresh set for one variable and
 * replace whatever that name held before. getVariableDefinition later joins both sets for a name
 * into a VariableDefinitionImpl. A definition exists only once synonyms have been filled for the
 * name, whatever the state of the constants.
 */
package cern.accsoft.cals.extr.derivations.commons;

import cern.accsoft.cals.extr.derivations.lhc.cryo.ConstantInfo;
import cern.accsoft.cals.extr.derivations.lhc.cryo.ConstantSynonym;
import cern.accsoft.cals.extr.derivations.lhc.cryo.spi.ConstantInfoImpl;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VirtualVariablesDefinitionProviderImpl implements VirtualVariablesDefinitionProvider{
	
	private final Map<String,Set<VariableInfo>> loop2VariablesInfo;
	private final Map<String,Set<ConstantInfo>> loop2ConstantsInfo; 
	
	public VirtualVariablesDefinitionProviderImpl(){
		loop2VariablesInfo = new HashMap<>();
		loop2ConstantsInfo = new HashMap<>();
	}

	/* (non-Javadoc)
	 * @see cern.accsoft.cals.extr.derivations.commons.VirtualVariablesDefinitionProvider#getVariableDefinition(java.lang.String)
	 */
	@Override
	public VariableDefinition getVariableDefinition(String variableName){
		// Only the synonyms map decides whether a definition exists, so if fillConstantsMap was
		// never called for this name the constants argument is null.
		if(loop2VariablesInfo.containsKey(variableName))
			return new VariableDefinitionImpl(variableName, loop2VariablesInfo.get(variableName),loop2ConstantsInfo.get(variableName));
		else
			return null;
	}
	
	@Override
	public void fillSynonymsMap(Map<String,String> synonyms2Variables,Variable variable,Function<String, VariableSynonym> function ){
		Set<VariableInfo> variablesInfo = new HashSet<VariableInfo>();
		VariableInfo variableInfo;
		for (Map.Entry<String, String> entry : synonyms2Variables.entrySet()) {
			// Each map key is a synonym name passed to the function, and each value is the
			// variable name stored with the synonym that the function returns.
			variableInfo = new VariableInfoImpl(entry.getValue(), function.apply(entry.getKey()));
			variablesInfo.add(variableInfo);
		}
		// Replaces any set stored earlier for this variable name rather than merging with it.
		loop2VariablesInfo.put(variable.getVariableName(), variablesInfo);
	}
		
	@Override
	public void fillConstantsMap(Map<String,Double> derivationConstants,Variable variable){
		List<ConstantSynonym> constantsOrderList = createConstantOrderList();
		ConstantInfo constantInfo;
		Set<ConstantInfo> constantsInfo = new HashSet<ConstantInfo>();
		for(ConstantSynonym constant:constantsOrderList){
			// Only constants whose enum name appears as a key are kept, and unknown keys in the
			// map are ignored.
			if(!derivationConstants.containsKey(constant.toString())) continue;
			constantInfo = new ConstantInfoImpl(constant, derivationConstants.get(constant.toString()).doubleValue());
			constantsInfo.add(constantInfo);
		}
		loop2ConstantsInfo.put(variable.getVariableName(), constantsInfo);
	}
	
	private List<ConstantSynonym> createConstantOrderList(){
		// Lists every ConstantSynonym value in declaration order, which is the order
		// fillConstantsMap checks them in.
		return Stream.of(ConstantSynonym.values()).collect(Collectors.toList());
	}
}
