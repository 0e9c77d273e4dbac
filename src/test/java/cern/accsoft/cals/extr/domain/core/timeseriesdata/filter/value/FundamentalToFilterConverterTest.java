package cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;

import org.junit.jupiter.api.Test;

class FundamentalToFilterConverterTest {

    @Test
    void buildingAFilterKeepsTheFundamentalsGiven() {
        VariableSet fundamentals = new VariableSet();
        fundamentals.addVariable(new Variable(1, "CPS:CYCLE", VariableDataType.FUNDAMENTAL, null, null, null, null, null));
        fundamentals.addVariable(new Variable(2, "SPS:CYCLE", VariableDataType.FUNDAMENTAL, null, null, null, null, null));
        assertNotNull(FundamentalToFilterConverter.buildFilterFromFundamentals(fundamentals));
        assertEquals(2, fundamentals.size());
    }
}
