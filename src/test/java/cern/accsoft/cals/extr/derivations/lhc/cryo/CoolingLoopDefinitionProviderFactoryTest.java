/*
 * Fills the class-based cooling-loop provider for two loops that share synonym and constant names
 * but not values. Each loop's definition is then read back. The values must stay apart per loop,
 * and unfilled synonyms, constants and loops must give null.
 */
package cern.accsoft.cals.extr.derivations.lhc.cryo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cern.accsoft.cals.extr.derivations.commons.VariableDefinition;
import cern.accsoft.cals.extr.derivations.commons.VirtualVariablesDefinitionProvider;
import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CoolingLoopDefinitionProviderFactoryTest {

    /** As cryo V1.initialize fills the shared provider, for two loops; each loop keeps its own definition. */
    @Test
    void givesEachCoolingLoopItsVariablesAndConstants() {
        VirtualVariablesDefinitionProvider provider = CoolingLoopDefinitionProviderFactory.getClassBasedProvider();
        fill(provider, "09R1_7", "LQNCE_08R1_EH847.POSST", 35.5);
        fill(provider, "09R1_3", "LBBRF_10R1_EH843.POSST", 33.5);

        VariableDefinition loop7 = provider.getVariableDefinition("09R1_7");
        VariableDefinition loop3 = provider.getVariableDefinition("09R1_3");
        // Two infos, one for each synonym that fill puts in, QEH and P1.
        assertEquals(2, loop7.getVariableInfos().size());
        assertEquals("LQNCE_08R1_EH847.POSST", loop7.getVariableInfo(CryoSynonym.QEH).getVariableName());
        assertEquals("LBBRF_10R1_EH843.POSST", loop3.getVariableInfo(CryoSynonym.QEH).getVariableName());
        assertEquals("QRLBA_09R1_PT961.POSST", loop3.getVariableInfo(CryoSynonym.P1).getVariableName());
        assertNull(loop3.getVariableInfo(CryoSynonym.T1));
        assertEquals(35.5, loop7.getConstantInfo(ConstantSynonym.R).getValue());
        assertEquals(33.5, loop3.getConstantInfo(ConstantSynonym.R).getValue());
        // R and r are separate constants whose names differ only in case, and both are kept.
        assertEquals(1e-5, loop3.getConstantInfo(ConstantSynonym.r).getValue());
        assertNull(loop3.getConstantInfo(ConstantSynonym.QS));
        // A loop that was never filled has no definition at all.
        assertNull(provider.getVariableDefinition("11R1_7"));
    }

    /**
     * Registers one loop: the variable's name is the loop key, the synonym map names the logged
     * variable behind each CryoSynonym, and the constant map holds R, given per loop, and r, the
     * same for every loop.
     */
    private static void fill(VirtualVariablesDefinitionProvider provider, String loop, String qeh, double r) {
        Variable variable = new Variable(1L, loop, VariableDataType.NUMERIC, Double.class, "W", null, null, null);
        Map<String, String> synonyms = new LinkedHashMap<>();
        synonyms.put("QEH", qeh);
        synonyms.put("P1", "QRLBA_09R1_PT961.POSST");
        Map<String, Double> constants = new LinkedHashMap<>();
        constants.put("R", r);
        constants.put("r", 1e-5);
        provider.fillConstantsMap(constants, variable);
        // String keys such as QEH are turned into CryoSynonym constants through valueOf.
        provider.fillSynonymsMap(synonyms, variable, CryoSynonym::valueOf);
    }
}
