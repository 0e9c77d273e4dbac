/*
 * Builds cooling loop definitions from variable names and constant values that callers pass in
 * through two fill methods, each keyed by the name of a Variable. Each fill call walks a fixed
 * synonym order list, takes the matching entry from the caller's map by the synonym's string form,
 * wraps it in an info object, and stores the ordered set under that name, replacing any earlier
 * set. getCoolingLoopDefinition then joins the two stored sets for one name into a
 * CoolingLoopDefinitionImpl, so the variables fill must run for a name before a lookup returns
 * anything. Two private tables, keyed by loop names such as 09R1_7 or QBS_ITL1, hold eight tag
 * names or eight numbers per loop.
 */
package cern.accsoft.cals.extr.derivations.lhc.cryo.spi;

import cern.accsoft.cals.extr.derivations.lhc.cryo.ConstantInfo;
import cern.accsoft.cals.extr.derivations.lhc.cryo.ConstantSynonym;
import cern.accsoft.cals.extr.derivations.lhc.cryo.CoolingLoopDefinition;
import cern.accsoft.cals.extr.derivations.lhc.cryo.CoolingLoopDefinitionProvider;
import cern.accsoft.cals.extr.derivations.lhc.cryo.VariableInfo;
import cern.accsoft.cals.extr.derivations.lhc.cryo.VariableSynonym;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances keep state between calls: each fill call changes what later lookups on the same
 * instance return, and nothing here ever removes an entry.
 */
public class CoolingLoopDefinitionProviderClassBased implements CoolingLoopDefinitionProvider {

    /**
     * Maps a Variable's name to its VariableInfo set in synonym order. LinkedHashMap keeps keys in
     * the order they were first put, and a later put for the same name replaces the value but
     * keeps the key's original position.
     */
    private Map<String, Set<VariableInfo>> loop2VariablesInfo = new LinkedHashMap<String, Set<VariableInfo>>();
    /**
     * Uses the same keys as the variables map but is filled separately, so a name can be present
     * in one map and absent from the other.
     */
    private Map<String, Set<ConstantInfo>> loop2ConstantsInfo = new LinkedHashMap<String, Set<ConstantInfo>>();
  
    /**
     * Gives null when no variables set was stored under the name. Only the variables map is
     * checked, so after calling only fillLoop2ConstantsMap for a Variable named "09R1_7", a lookup
     * of "09R1_7" still gives null.
     */
    @Override
    public CoolingLoopDefinition getCoolingLoopDefinition(final String coolingLoopName) {
        CoolingLoopDefinition loop = null;
        if (this.loop2VariablesInfo.containsKey(coolingLoopName)) {
            // If constants were never filled for this name, get returns null and that null is
            // passed as the constants argument. A new definition object is built on every call,
            // and the stored sets are handed over as they are, without this method copying them.
            loop = new CoolingLoopDefinitionImpl(coolingLoopName, this.loop2VariablesInfo.get(coolingLoopName),
                this.loop2ConstantsInfo.get(coolingLoopName));
        }
        return loop;
    }

    /**
     * Each call builds a fresh set and stores it under variable.getVariableName(). The passed
     * Variable's name, not any value inside derivationVarNames, becomes the key for
     * getCoolingLoopDefinition. Both arguments must be non-null, because the method calls get on
     * the map and reads the variable's name.
     */
    @Override
    public void fillLoop2VariablesMap(final Map<String, String> derivationVarNames, final Variable variable) {
        // The order list fixes the insertion order, and LinkedHashSet keeps it. The stored set
        // therefore iterates QEH, T2, OPERCENT, P1, P3, P4, T3, T1 for every variable filled.
        List<VariableSynonym> synonymVariableList = createSynonymVariableOrderList();
        Set<VariableInfo> variablesInfo = new LinkedHashSet<VariableInfo>();
        for (VariableSynonym synonym : synonymVariableList) {
            // The caller's map is searched with synonym.toString(). A synonym whose string form is
            // not a key is not skipped: its info is built with a null name. For example, a map
            // holding only QEH's key still gives eight infos, and seven of them have null names.
            // Keys beyond the eight synonyms are ignored.
            VariableInfo variableInfo = new VariableInfoImpl(derivationVarNames.get(synonym.toString()), synonym);
            variablesInfo.add(variableInfo);
        }
        // put replaces any set stored earlier under the same name, so filling a name again
        // discards the previous set instead of merging with it.
        this.loop2VariablesInfo.put(variable.getVariableName(), variablesInfo);
    }
    
    /**
     * Works like the variables fill, but uses the constant order list and Double values, and
     * writes to the constants map.
     */
    @Override
    public void fillLoop2ConstantsMap(final Map<String, Double> derivationConstants, final Variable variable) {
        List<ConstantSynonym> constantsOrderList = createConstantOrderList();
        Set<ConstantInfo> constantsInfo = new LinkedHashSet<ConstantInfo>();
        for (ConstantSynonym constant : constantsOrderList) {
            // ConstantInfoImpl takes the synonym first and the value second, the reverse of
            // VariableInfoImpl's argument order. A missing key gives a null Double, which is
            // passed on as null; nothing here unboxes it.
            ConstantInfo constantInfo = new ConstantInfoImpl(constant, derivationConstants.get(constant.toString()));
            constantsInfo.add(constantInfo);
        }
        // Follows the same replace-on-repeat rule as the variables map. The two maps are linked
        // only by sharing the Variable's name as their key.
        this.loop2ConstantsInfo.put(variable.getVariableName(), constantsInfo);
    }


    /**
     * Builds a new table from loop name to tag names on each call. LinkedHashMap returns entries
     * in the order written: right-side names 09R1 to 33R1, then left-side names 33L2 down to 09L2,
     * then the QBS_IT names. Each value comes from Arrays.asList, which gives a fixed-size list:
     * set works on it, but add and remove throw UnsupportedOperationException.
     */
    private Map<String, List<String>> createLoopToVariablesMap() { 
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();        
        // Every list holds eight names, the same count as the variable synonym order list, and the
        // PT961 name appears twice. Arrays.asList keeps duplicates, so the repeated name fills two
        // of the eight slots.
        map.put("09R1_7", 
            Arrays.asList("LQNCE_08R1_EH847.POSST","LQNCE_08R1_TT847.POSST","QRLBA_09R1_CV947.POSST","QRLBA_09R1_PT961.POSST","QRLBA_09R1_PT961.POSST","QRLBA_09R1_PT991.POSST","QRLBA_09R1_TT947.POSST","QRLBA_09R1_TT961.POSST"));
        // Paired loops share tags. 09R1_7 and 09R1_3 both use QRLBA_09R1_PT961, PT991 and TT961,
        // and they differ in the first three names and the TT94x name.
        map.put("09R1_3", 
            Arrays.asList("LBBRF_10R1_EH843.POSST","LBBRF_10R1_TT843.POSST","QRLBA_09R1_CV943.POSST","QRLBA_09R1_PT961.POSST","QRLBA_09R1_PT961.POSST","QRLBA_09R1_PT991.POSST","QRLBA_09R1_TT943.POSST","QRLBA_09R1_TT961.POSST"));
        // The shared PT and TT961 names for 11R1_7 come from the 09R1 group, while 11R1_3 takes
        // them from 13R1. A loop's shared tags therefore do not always carry the loop's own
        // number.
        map.put("11R1_7", 
            Arrays.asList("LQNCE_10R1_EH847.POSST","LQNCE_10R1_TT847.POSST","QRLAB_11R1_CV947.POSST","QRLBA_09R1_PT961.POSST","QRLBA_09R1_PT961.POSST","QRLBA_09R1_PT991.POSST","QRLAB_11R1_TT947.POSST","QRLBA_09R1_TT961.POSST"));
        map.put("11R1_3", 
            Arrays.asList("LBARB_12R1_EH843.POSST","LBARB_12R1_TT843.POSST","QRLAB_11R1_CV943.POSST","QRLAA_13R1_PT961.POSST","QRLAA_13R1_PT961.POSST","QRLAA_13R1_PT991.POSST","QRLAB_11R1_TT943.POSST","QRLAA_13R1_TT961.POSST"));
        map.put("13R1_7", 
            Arrays.asList("LQATH_12R1_EH847.POSST","LQATH_12R1_TT847.POSST","QRLAA_13R1_CV947.POSST","QRLAA_13R1_PT961.POSST","QRLAA_13R1_PT961.POSST","QRLAA_13R1_PT991.POSST","QRLAA_13R1_TT947.POSST","QRLAA_13R1_TT961.POSST"));
        map.put("13R1_3", 
            Arrays.asList("LBARB_14R1_EH843.POSST","LBARB_14R1_TT843.POSST","QRLAA_13R1_CV943.POSST","QRLAA_13R1_PT961.POSST","QRLAA_13R1_PT961.POSST","QRLAA_13R1_PT991.POSST","QRLAA_13R1_TT943.POSST","QRLAA_13R1_TT961.POSST"));
        map.put("15R1_7", 
            Arrays.asList("LQATH_14R1_EH847.POSST","LQATH_14R1_TT847.POSST","QRLAB_15R1_CV947.POSST","QRLAA_13R1_PT961.POSST","QRLAA_13R1_PT961.POSST","QRLAA_13R1_PT991.POSST","QRLAB_15R1_TT947.POSST","QRLAA_13R1_TT961.POSST"));
        map.put("15R1_3", 
            Arrays.asList("LBARB_16R1_EH843.POSST","LBARB_16R1_TT843.POSST","QRLAB_15R1_CV943.POSST","QRLAA_17R1_PT961.POSST","QRLAA_17R1_PT961.POSST","QRLAA_17R1_PT991.POSST","QRLAB_15R1_TT943.POSST","QRLAA_17R1_TT961.POSST"));
        map.put("17R1_7", 
            Arrays.asList("LQATH_16R1_EH847.POSST","LQATH_16R1_TT847.POSST","QRLAA_17R1_CV947.POSST","QRLAA_17R1_PT961.POSST","QRLAA_17R1_PT961.POSST","QRLAA_17R1_PT991.POSST","QRLAA_17R1_TT947.POSST","QRLAA_17R1_TT961.POSST"));
        map.put("17R1_3", 
            Arrays.asList("LBARB_18R1_EH843.POSST","LBARB_18R1_TT843.POSST","QRLAA_17R1_CV943.POSST","QRLAA_17R1_PT961.POSST","QRLAA_17R1_PT961.POSST","QRLAA_17R1_PT991.POSST","QRLAA_17R1_TT943.POSST","QRLAA_17R1_TT961.POSST"));
        map.put("19R1_7", 
            Arrays.asList("LQATH_18R1_EH847.POSST","LQATH_18R1_TT847.POSST","QRLAB_19R1_CV947.POSST","QRLAA_17R1_PT961.POSST","QRLAA_17R1_PT961.POSST","QRLAA_17R1_PT991.POSST","QRLAB_19R1_TT947.POSST","QRLAA_17R1_TT961.POSST"));
        map.put("19R1_3", 
            Arrays.asList("LBARB_20R1_EH843.POSST","LBARB_20R1_TT843.POSST","QRLAB_19R1_CV943.POSST","QRLAA_21R1_PT961.POSST","QRLAA_21R1_PT961.POSST","QRLAA_21R1_PT991.POSST","QRLAB_19R1_TT943.POSST","QRLAA_21R1_TT961.POSST"));
        map.put("21R1_7", 
            Arrays.asList("LQATH_20R1_EH847.POSST","LQATH_20R1_TT847.POSST","QRLAA_21R1_CV947.POSST","QRLAA_21R1_PT961.POSST","QRLAA_21R1_PT961.POSST","QRLAA_21R1_PT991.POSST","QRLAA_21R1_TT947.POSST","QRLAA_21R1_TT961.POSST"));
        map.put("21R1_3", 
            Arrays.asList("LBARB_22R1_EH843.POSST","LBARB_22R1_TT843.POSST","QRLAA_21R1_CV943.POSST","QRLAA_21R1_PT961.POSST","QRLAA_21R1_PT961.POSST","QRLAA_21R1_PT991.POSST","QRLAA_21R1_TT943.POSST","QRLAA_21R1_TT961.POSST"));
        map.put("23R1_7", 
            Arrays.asList("LQOAG_22R1_EH847.POSST","LQOAG_22R1_TT847.POSST","QRLAB_23R1_CV947.POSST","QRLAA_21R1_PT961.POSST","QRLAA_21R1_PT961.POSST","QRLAA_21R1_PT991.POSST","QRLAB_23R1_TT947.POSST","QRLAA_21R1_TT961.POSST"));
        map.put("23R1_3", 
            Arrays.asList("LBARB_24R1_EH843.POSST","LBARB_24R1_TT843.POSST","QRLAB_23R1_CV943.POSST","QRLAA_25R1_PT961.POSST","QRLAA_25R1_PT961.POSST","QRLAA_25R1_PT991.POSST","QRLAB_23R1_TT943.POSST","QRLAA_25R1_TT961.POSST"));
        map.put("25R1_7", 
            Arrays.asList("LQOAG_24R1_EH847.POSST","LQOAG_24R1_TT847.POSST","QRLAA_25R1_CV947.POSST","QRLAA_25R1_PT961.POSST","QRLAA_25R1_PT961.POSST","QRLAA_25R1_PT991.POSST","QRLAA_25R1_TT947.POSST","QRLAA_25R1_TT961.POSST"));
        map.put("25R1_3", 
            Arrays.asList("LBARB_26R1_EH843.POSST","LBARB_26R1_TT843.POSST","QRLAA_25R1_CV943.POSST","QRLAA_25R1_PT961.POSST","QRLAA_25R1_PT961.POSST","QRLAA_25R1_PT991.POSST","QRLAA_25R1_TT943.POSST","QRLAA_25R1_TT961.POSST"));
        map.put("27R1_7", 
            Arrays.asList("LQOAG_26R1_EH847.POSST","LQOAG_26R1_TT847.POSST","QRLAB_27R1_CV947.POSST","QRLAA_25R1_PT961.POSST","QRLAA_25R1_PT961.POSST","QRLAA_25R1_PT991.POSST","QRLAB_27R1_TT947.POSST","QRLAA_25R1_TT961.POSST"));
        map.put("27R1_3", 
            Arrays.asList("LBARB_28R1_EH843.POSST","LBARB_28R1_TT843.POSST","QRLAB_27R1_CV943.POSST","QRLAA_29R1_PT961.POSST","QRLAA_29R1_PT961.POSST","QRLAA_29R1_PT991.POSST","QRLAB_27R1_TT943.POSST","QRLAA_29R1_TT961.POSST"));
        map.put("29R1_7", 
            Arrays.asList("LQOAG_28R1_EH847.POSST","LQOAG_28R1_TT847.POSST","QRLAA_29R1_CV947.POSST","QRLAA_29R1_PT961.POSST","QRLAA_29R1_PT961.POSST","QRLAA_29R1_PT991.POSST","QRLAA_29R1_TT947.POSST","QRLAA_29R1_TT961.POSST"));
        map.put("29R1_3", 
            Arrays.asList("LBARB_30R1_EH843.POSST","LBARB_30R1_TT843.POSST","QRLAA_29R1_CV943.POSST","QRLAA_29R1_PT961.POSST","QRLAA_29R1_PT961.POSST","QRLAA_29R1_PT991.POSST","QRLAA_29R1_TT943.POSST","QRLAA_29R1_TT961.POSST"));
        map.put("31R1_7", 
            Arrays.asList("LQOAM_30R1_EH847.POSST","LQOAM_30R1_TT847.POSST","QRLAC_31R1_CV947.POSST","QRLAA_29R1_PT961.POSST","QRLAA_29R1_PT961.POSST","QRLAA_29R1_PT991.POSST","QRLAC_31R1_TT947.POSST","QRLAA_29R1_TT961.POSST"));
        // At 31R1_3 the shared names switch to the 33L2 group, so this right-side loop reads tags
        // labelled L2.
        map.put("31R1_3", 
            Arrays.asList("LBARB_32R1_EH843.POSST","LBARB_32R1_TT843.POSST","QRLAC_31R1_CV943.POSST","QRLAA_33L2_PT961.POSST","QRLAA_33L2_PT961.POSST","QRLAA_33L2_PT991.POSST","QRLAC_31R1_TT943.POSST","QRLAA_33L2_TT961.POSST"));
        map.put("33R1_7", 
            Arrays.asList("LQOAG_32R1_EH847.POSST","LQOAG_32R1_TT847.POSST","QRLAD_33R1_CV947.POSST","QRLAA_33L2_PT961.POSST","QRLAA_33L2_PT961.POSST","QRLAA_33L2_PT991.POSST","QRLAD_33R1_TT947.POSST","QRLAA_33L2_TT961.POSST"));
        map.put("33R1_3", 
            Arrays.asList("LBARB_34R1_EH843.POSST","LBARB_34R1_TT843.POSST","QRLAD_33R1_CV943.POSST","QRLAA_33L2_PT961.POSST","QRLAA_33L2_PT961.POSST","QRLAA_33L2_PT991.POSST","QRLAD_33R1_TT943.POSST","QRLAA_33L2_TT961.POSST"));
        map.put("33L2_7", 
            Arrays.asList("LQOAM_34R1_EH847.POSST","LQOAM_34R1_TT847.POSST","QRLAA_33L2_CV947.POSST","QRLAA_33L2_PT961.POSST","QRLAA_33L2_PT961.POSST","QRLAA_33L2_PT991.POSST","QRLAA_33L2_TT947.POSST","QRLAA_33L2_TT961.POSST"));
        map.put("33L2_3", 
            Arrays.asList("LBARB_33L2_EH843.POSST","LBARB_33L2_TT843.POSST","QRLAA_33L2_CV943.POSST","QRLAA_33L2_PT961.POSST","QRLAA_33L2_PT961.POSST","QRLAA_33L2_PT991.POSST","QRLAA_33L2_TT943.POSST","QRLAA_33L2_TT961.POSST"));
        map.put("31L2_7", 
            Arrays.asList("LQOAM_32L2_EH847.POSST","LQOAM_32L2_TT847.POSST","QRLAB_31L2_CV947.POSST","QRLAA_33L2_PT961.POSST","QRLAA_33L2_PT961.POSST","QRLAA_33L2_PT991.POSST","QRLAB_31L2_TT947.POSST","QRLAA_33L2_TT961.POSST"));
        map.put("31L2_3", 
            Arrays.asList("LBARB_31L2_EH843.POSST","LBARB_31L2_TT843.POSST","QRLAB_31L2_CV943.POSST","QRLAA_29L2_PT961.POSST","QRLAA_29L2_PT961.POSST","QRLAA_29L2_PT991.POSST","QRLAB_31L2_TT943.POSST","QRLAA_29L2_TT961.POSST"));
        map.put("29L2_7", 
            Arrays.asList("LQOAG_30L2_EH847.POSST","LQOAG_30L2_TT847.POSST","QRLAA_29L2_CV947.POSST","QRLAA_29L2_PT961.POSST","QRLAA_29L2_PT961.POSST","QRLAA_29L2_PT991.POSST","QRLAA_29L2_TT947.POSST","QRLAA_29L2_TT961.POSST"));
        map.put("29L2_3", 
            Arrays.asList("LBARB_29L2_EH843.POSST","LBARB_29L2_TT843.POSST","QRLAA_29L2_CV943.POSST","QRLAA_29L2_PT961.POSST","QRLAA_29L2_PT961.POSST","QRLAA_29L2_PT991.POSST","QRLAA_29L2_TT943.POSST","QRLAA_29L2_TT961.POSST"));
        map.put("27L2_7", 
            Arrays.asList("LQOAM_28L2_EH847.POSST","LQOAM_28L2_TT847.POSST","QRLAB_27L2_CV947.POSST","QRLAA_29L2_PT961.POSST","QRLAA_29L2_PT961.POSST","QRLAA_29L2_PT991.POSST","QRLAB_27L2_TT947.POSST","QRLAA_29L2_TT961.POSST"));
        map.put("27L2_3", 
            Arrays.asList("LBARB_27L2_EH843.POSST","LBARB_27L2_TT843.POSST","QRLAB_27L2_CV943.POSST","QRLAA_25L2_PT961.POSST","QRLAA_25L2_PT961.POSST","QRLAA_25L2_PT991.POSST","QRLAB_27L2_TT943.POSST","QRLAA_25L2_TT961.POSST"));
        map.put("25L2_7", 
            Arrays.asList("LQOAG_26L2_EH847.POSST","LQOAG_26L2_TT847.POSST","QRLAA_25L2_CV947.POSST","QRLAA_25L2_PT961.POSST","QRLAA_25L2_PT961.POSST","QRLAA_25L2_PT991.POSST","QRLAA_25L2_TT947.POSST","QRLAA_25L2_TT961.POSST"));
        map.put("25L2_3", 
            Arrays.asList("LBARB_25L2_EH843.POSST","LBARB_25L2_TT843.POSST","QRLAA_25L2_CV943.POSST","QRLAA_25L2_PT961.POSST","QRLAA_25L2_PT961.POSST","QRLAA_25L2_PT991.POSST","QRLAA_25L2_TT943.POSST","QRLAA_25L2_TT961.POSST"));
        map.put("23L2_7", 
            Arrays.asList("LQOAG_24L2_EH847.POSST","LQOAG_24L2_TT847.POSST","QRLAB_23L2_CV947.POSST","QRLAA_25L2_PT961.POSST","QRLAA_25L2_PT961.POSST","QRLAA_25L2_PT991.POSST","QRLAB_23L2_TT947.POSST","QRLAA_25L2_TT961.POSST"));
        map.put("23L2_3", 
            Arrays.asList("LBARB_23L2_EH843.POSST","LBARB_23L2_TT843.POSST","QRLAB_23L2_CV943.POSST","QRLAA_21L2_PT961.POSST","QRLAA_21L2_PT961.POSST","QRLAA_21L2_PT991.POSST","QRLAB_23L2_TT943.POSST","QRLAA_21L2_TT961.POSST"));
        map.put("21L2_7", 
            Arrays.asList("LQOAG_22L2_EH847.POSST","LQOAG_22L2_TT847.POSST","QRLAA_21L2_CV947.POSST","QRLAA_21L2_PT961.POSST","QRLAA_21L2_PT961.POSST","QRLAA_21L2_PT991.POSST","QRLAA_21L2_TT947.POSST","QRLAA_21L2_TT961.POSST"));
        map.put("21L2_3", 
            Arrays.asList("LBARB_21L2_EH843.POSST","LBARB_21L2_TT843.POSST","QRLAA_21L2_CV943.POSST","QRLAA_21L2_PT961.POSST","QRLAA_21L2_PT961.POSST","QRLAA_21L2_PT991.POSST","QRLAA_21L2_TT943.POSST","QRLAA_21L2_TT961.POSST"));
        map.put("19L2_7", 
            Arrays.asList("LQATH_20L2_EH847.POSST","LQATH_20L2_TT847.POSST","QRLAB_19L2_CV947.POSST","QRLAA_21L2_PT961.POSST","QRLAA_21L2_PT961.POSST","QRLAA_21L2_PT991.POSST","QRLAB_19L2_TT947.POSST","QRLAA_21L2_TT961.POSST"));
        map.put("19L2_3", 
            Arrays.asList("LBARB_19L2_EH843.POSST","LBARB_19L2_TT843.POSST","QRLAB_19L2_CV943.POSST","QRLAA_17L2_PT961.POSST","QRLAA_17L2_PT961.POSST","QRLAA_17L2_PT991.POSST","QRLAB_19L2_TT943.POSST","QRLAA_17L2_TT961.POSST"));
        map.put("17L2_7", 
            Arrays.asList("LQATH_18L2_EH847.POSST","LQATH_18L2_TT847.POSST","QRLAA_17L2_CV947.POSST","QRLAA_17L2_PT961.POSST","QRLAA_17L2_PT961.POSST","QRLAA_17L2_PT991.POSST","QRLAA_17L2_TT947.POSST","QRLAA_17L2_TT961.POSST"));
        map.put("17L2_3", 
            Arrays.asList("LBARB_17L2_EH843.POSST","LBARB_17L2_TT843.POSST","QRLAA_17L2_CV943.POSST","QRLAA_17L2_PT961.POSST","QRLAA_17L2_PT961.POSST","QRLAA_17L2_PT991.POSST","QRLAA_17L2_TT943.POSST","QRLAA_17L2_TT961.POSST"));
        map.put("15L2_7", 
            Arrays.asList("LQATH_16L2_EH847.POSST","LQATH_16L2_TT847.POSST","QRLAB_15L2_CV947.POSST","QRLAA_17L2_PT961.POSST","QRLAA_17L2_PT961.POSST","QRLAA_17L2_PT991.POSST","QRLAB_15L2_TT947.POSST","QRLAA_17L2_TT961.POSST"));
        map.put("15L2_3", 
            Arrays.asList("LBARB_15L2_EH843.POSST","LBARB_15L2_TT843.POSST","QRLAB_15L2_CV943.POSST","QRLAA_13L2_PT961.POSST","QRLAA_13L2_PT961.POSST","QRLAA_13L2_PT991.POSST","QRLAB_15L2_TT943.POSST","QRLAA_13L2_TT961.POSST"));
        map.put("13L2_7", 
            Arrays.asList("LQATH_14L2_EH847.POSST","LQATH_14L2_TT847.POSST","QRLAA_13L2_CV947.POSST","QRLAA_13L2_PT961.POSST","QRLAA_13L2_PT961.POSST","QRLAA_13L2_PT991.POSST","QRLAA_13L2_TT947.POSST","QRLAA_13L2_TT961.POSST"));
        map.put("13L2_3", 
            Arrays.asList("LBARB_13L2_EH843.POSST","LBARB_13L2_TT843.POSST","QRLAA_13L2_CV943.POSST","QRLAA_13L2_PT961.POSST","QRLAA_13L2_PT961.POSST","QRLAA_13L2_PT991.POSST","QRLAA_13L2_TT943.POSST","QRLAA_13L2_TT961.POSST"));
        map.put("11L2_7", 
            Arrays.asList("LQATH_12L2_EH847.POSST","LQATH_12L2_TT847.POSST","QRLAB_11L2_CV947.POSST","QRLAA_13L2_PT961.POSST","QRLAA_13L2_PT961.POSST","QRLAA_13L2_PT991.POSST","QRLAB_11L2_TT947.POSST","QRLAA_13L2_TT961.POSST"));
        map.put("11L2_3", 
            Arrays.asList("LBBRP_11L2_EH843.POSST","LBBRP_11L2_TT843.POSST","QRLAB_11L2_CV943.POSST","QRLBA_09L2_PT961.POSST","QRLBA_09L2_PT961.POSST","QRLBA_09L2_PT991.POSST","QRLAB_11L2_TT943.POSST","QRLBA_09L2_TT961.POSST"));
        map.put("09L2_3", 
            Arrays.asList("LQNCE_08R1_EH847.POSST","LQNCE_08R1_TT847.POSST","QRLBA_09L2_CV947.POSST","QRLBA_09L2_PT961.POSST","QRLBA_09L2_PT961.POSST","QRLBA_09L2_PT991.POSST","QRLBA_09L2_TT947.POSST","QRLBA_09L2_TT961.POSST"));
        map.put("09L2_7", 
            Arrays.asList("LBBRF_09L2_EH843.POSST","LBBRF_09L2_TT843.POSST","QRLBA_09L2_CV943.POSST","QRLBA_09L2_PT961.POSST","QRLBA_09L2_PT961.POSST","QRLBA_09L2_PT991.POSST","QRLBA_09L2_TT943.POSST","QRLBA_09L2_TT961.POSST"));
        // In the QBS entries the second slot holds a name ending in TT847A rather than TT847. A
        // comparison by exact string has to include that suffix.
        map.put("QBS_ITL1", 
            Arrays.asList("LQXAB_01L1_EH847.POSST","LQXAB_01L1_TT847A.POSST","QRLGA_03L1_CV947.POSST","QRLGA_03L1_PT961.POSST","QRLGA_03L1_PT961.POSST","QRLGA_03L1_PT991.POSST","QRLGA_03L1_TT947.POSST","QRLGA_03L1_TT961.POSST"));
        map.put("QBS_ITR1", 
            Arrays.asList("LQXAA_01R1_EH847.POSST","LQXAA_01R1_TT847A.POSST","QRLGC_03R1_CV947.POSST","QRLGC_03R1_PT961.POSST","QRLGC_03R1_PT961.POSST","QRLGC_03R1_PT991.POSST","QRLGC_03R1_TT947.POSST","QRLGC_03R1_TT961.POSST"));
        map.put("QBS_ITL2", 
            Arrays.asList("LQXAB_01L2_EH847.POSST","LQXAB_01L2_TT847A.POSST","QRLGF_03L2_CV947.POSST","QRLGF_03L2_PT961.POSST","QRLGF_03L2_PT961.POSST","QRLGF_03L2_PT991.POSST","QRLGF_03L2_TT947.POSST","QRLGF_03L2_TT961.POSST"));
        map.put("QBS_ITR2", 
            Arrays.asList("LQXAA_01R2_EH847.POSST","LQXAA_01R2_TT847A.POSST","QRLGE_03R2_CV947.POSST","QRLGE_03R2_PT961.POSST","QRLGE_03R2_PT961.POSST","QRLGE_03R2_PT991.POSST","QRLGE_03R2_TT947.POSST","QRLGE_03R2_TT961.POSST"));
        map.put("QBS_ITL5", 
            Arrays.asList("LQXAB_01L5_EH847.POSST","LQXAB_01L5_TT847A.POSST","QRLGD_03L5_CV947.POSST","QRLGD_03L5_PT961.POSST","QRLGD_03L5_PT961.POSST","QRLGD_03L5_PT991.POSST","QRLGD_03L5_TT947.POSST","QRLGD_03L5_TT961.POSST"));
        map.put("QBS_ITL8", 
            Arrays.asList("LQXAB_01L8_EH847.POSST","LQXAB_01L8_TT847A.POSST","QRLGF_03L8_CV947.POSST","QRLGF_03L8_PT961.POSST","QRLGF_03L8_PT961.POSST","QRLGF_03L8_PT991.POSST","QRLGF_03L8_TT947.POSST","QRLGF_03L8_TT961.POSST"));
        map.put("QBS_ITR8", 
            Arrays.asList("LQXAA_01R8_EH847.POSST","LQXAA_01R8_TT847A.POSST","QRLGE_03R8_CV947.POSST","QRLGE_03R8_PT961.POSST","QRLGE_03R8_PT961.POSST","QRLGE_03R8_PT991.POSST","QRLGE_03R8_TT947.POSST","QRLGE_03R8_TT961.POSST"));
        // Returns the map itself, not a copy or an unmodifiable view. The caller may replace
        // entries, but the fixed-size value lists still refuse add and remove.
        return map;
    }


    /**
     * Builds a new table of eight doubles per loop name, the same count as the constant order
     * list, with the same key order style as the tag table. The fourth, fifth and sixth values are
     * the same in every list. Only the first, second, third, seventh and eighth values vary
     * between loops.
     */
    private Map<String, List<Double>> createLoopToConstantsMap() { 
        Map<String, List<Double>> map = new LinkedHashMap<String, List<Double>>();        
        
        // Every literal is written as a double, for example 4. rather than 4, because
        // Arrays.asList takes its element type from its arguments. An int literal would box to
        // Integer, and the list could not then be put as a List<Double>. The literal 0.0108e-3
        // equals 1.08e-5, which is close to, but not equal to, the 1e-5 beside it.
        map.put("09R1_7", 
            Arrays.asList(6.3,35.5,0.39,0.0037,0.0108e-3,1e-5,4.,45.));
        map.put("09R1_3", 
            Arrays.asList(6.3,33.5,0.39,0.0037,0.0108e-3,1e-5,4.,45.));
        map.put("11R1_7", 
            Arrays.asList(6.3,47.5,0.39,0.0037,0.0108e-3,1e-5,4.,45.));
        // From 11R1_3 onward the first and eighth values change from 6.3 and 45. to 7.5 and 53.
        // The entries 11L2_3, 09L2_3 and 09L2_7 go back to 6.3 and 45.
        map.put("11R1_3",  
            Arrays.asList(7.5,36.5,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        // Within the 7.5/53. group, the second value is the one that changes from loop to loop.
        // For example, it is 22. here and 23. for 13R1_3.
        map.put("13R1_7", 
            Arrays.asList(7.5,22.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("13R1_3", 
            Arrays.asList(7.5,23.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("15R1_7", 
            Arrays.asList(7.5,31.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("15R1_3", 
            Arrays.asList(7.5,29.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("17R1_7", 
            Arrays.asList(7.5,28.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("17R1_3", 
            Arrays.asList(7.5,24.5,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("19R1_7", 
            Arrays.asList(7.5,25.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("19R1_3", 
            Arrays.asList(7.5,29.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("21R1_7", 
            Arrays.asList(7.5,19.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("21R1_3", 
            Arrays.asList(7.5,24.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("23R1_7", 
            Arrays.asList(7.5,21.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("23R1_3", 
            Arrays.asList(7.5,11.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("25R1_7", 
            Arrays.asList(7.5,24.5,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("25R1_3", 
            Arrays.asList(7.5,28.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("27R1_7", 
            Arrays.asList(7.5,45.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("27R1_3", 
            Arrays.asList(7.5,29.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("29R1_7", 
            Arrays.asList(7.5,25.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("29R1_3", 
            Arrays.asList(7.5,23.5,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("31R1_7", 
            Arrays.asList(7.5,29.5,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("31R1_3", 
            Arrays.asList(7.5,25.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("33R1_7", 
            Arrays.asList(7.5,32.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("33R1_3", 
            Arrays.asList(7.5,32.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("33L2_7", 
            Arrays.asList(7.5,25.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("33L2_3", 
            Arrays.asList(7.5,25.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("31L2_7", 
            Arrays.asList(7.5,29.5,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("31L2_3", 
            Arrays.asList(7.5,25.5,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("29L2_7", 
            Arrays.asList(7.5,26.5,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("29L2_3", 
            Arrays.asList(7.5,25.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("27L2_7", 
            Arrays.asList(7.5,33.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("27L2_3", 
            Arrays.asList(7.5,27.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("25L2_7", 
            Arrays.asList(7.5,48.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("25L2_3", 
            Arrays.asList(7.5,26.5,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("23L2_7", 
            Arrays.asList(7.5,26.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("23L2_3", 
            Arrays.asList(7.5,28.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("21L2_7", 
            Arrays.asList(7.5,21.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("21L2_3", 
            Arrays.asList(7.5,25.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("19L2_7", 
            Arrays.asList(7.5,44.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("19L2_3", 
            Arrays.asList(7.5,36.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("17L2_7", 
            Arrays.asList(7.5,26.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("17L2_3", 
            Arrays.asList(7.5,28.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("15L2_7", 
            Arrays.asList(7.5,44.5,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("15L2_3", 
            Arrays.asList(7.5,34.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("13L2_7", 
            Arrays.asList(7.5,26.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("13L2_3", 
            Arrays.asList(7.5,24.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        map.put("11L2_7", 
            Arrays.asList(7.5,33.,0.39,0.0037,0.0108e-3,1e-5,4.,53.));
        // This entry and the two 09L2 entries below it repeat the 6.3/45. pattern of 09R1_7,
        // 09R1_3 and 11R1_7, and only their second values differ.
        map.put("11L2_3", 
            Arrays.asList(6.3,36.,0.39,0.0037,0.0108e-3,1e-5,4.,45.));
        map.put("09L2_3", 
            Arrays.asList(6.3,27.,0.39,0.0037,0.0108e-3,1e-5,4.,45.));
        map.put("09L2_7", 
            Arrays.asList(6.3,33.5,0.39,0.0037,0.0108e-3,1e-5,4.,45.));
        // The QBS entries put 0.26 and 2. in the third and seventh slots instead of 0.39 and 4.
        // Their first and eighth values pair as 5./35. or 6./45.
        map.put("QBS_ITL1", 
            Arrays.asList(5.,22.,0.26,0.0037,0.0108e-3,1e-5,2.,35.));
        map.put("QBS_ITR1", 
            Arrays.asList(5.,26.,0.26,0.0037,0.0108e-3,1e-5,2.,35.));
        map.put("QBS_ITL2", 
            Arrays.asList(6.,24.,0.26,0.0037,0.0108e-3,1e-5,2.,45.));
        map.put("QBS_ITR2", 
            Arrays.asList(6.,22.,0.26,0.0037,0.0108e-3,1e-5,2.,45.));
        map.put("QBS_ITL5", 
            Arrays.asList(5.,24.,0.26,0.0037,0.0108e-3,1e-5,2.,35.));
        // Only this table has a QBS_ITR5 key. It therefore holds eight QBS entries, while the
        // tag-name table holds seven.
        map.put("QBS_ITR5", 
            Arrays.asList(5.,26.,0.26,0.0037,0.0108e-3,1e-5,2.,35.));
        map.put("QBS_ITL8", 
            Arrays.asList(6.,26.,0.26,0.0037,0.0108e-3,1e-5,2.,45.));
        map.put("QBS_ITR8", 
            Arrays.asList(6.,25.,0.26,0.0037,0.0108e-3,1e-5,2.,45.));
        // Returns the live map, as the tag table does. Its value lists are fixed-size lists from
        // Arrays.asList.
        return map;
    }
    
    /**
     * A new list is built on each call, so one fill call cannot change the order another call
     * sees. This order alone decides the iteration order of every VariableInfo set stored in the
     * variables map.
     */
    private List<VariableSynonym> createSynonymVariableOrderList() {
        List<VariableSynonym> synonyms = new LinkedList<VariableSynonym>();        
        // QEH comes first, so it is the first entry both looked up and inserted. Moving a line
        // here changes the order of every stored set.
        synonyms.add(VariableSynonym.QEH);
        synonyms.add(VariableSynonym.T2);
        synonyms.add(VariableSynonym.OPERCENT);
        synonyms.add(VariableSynonym.P1);
        synonyms.add(VariableSynonym.P3);
        synonyms.add(VariableSynonym.P4);
        synonyms.add(VariableSynonym.T3);
        synonyms.add(VariableSynonym.T1);
        // Returns eight synonyms; with a LinkedList, callers can add or remove items without
        // affecting later calls.
        return synonyms;
    }

    /**
     * Like the variable order list, it is built fresh on each call. It fixes the iteration order
     * of every ConstantInfo set: QS, R, KVMAX, D, S, r, nc, L.
     */
    private List<ConstantSynonym> createConstantOrderList() {
        List<ConstantSynonym> constants = new LinkedList<ConstantSynonym>();        
        constants.add(ConstantSynonym.QS);
        constants.add(ConstantSynonym.R);
        constants.add(ConstantSynonym.KVMAX);
        constants.add(ConstantSynonym.D);
        constants.add(ConstantSynonym.S);
        // R and r are two separate synonyms, and both are added. Each is looked up by its own
        // string form, and String keys compare case-sensitively.
        constants.add(ConstantSynonym.r);
        constants.add(ConstantSynonym.nc);
        constants.add(ConstantSynonym.L);
        // Returns eight constants, the same count as the values in each list of the constants
        // table.
        return constants;
    }
        
}
