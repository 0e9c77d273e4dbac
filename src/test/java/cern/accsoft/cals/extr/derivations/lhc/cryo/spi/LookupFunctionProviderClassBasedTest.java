package cern.accsoft.cals.extr.derivations.lhc.cryo.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.accsoft.cals.extr.derivations.lhc.cryo.LookupFunctionProvider;
import cern.accsoft.cals.extr.derivations.lhc.cryo.LookupFunctionProviderFactory;

import org.junit.jupiter.api.Test;

class LookupFunctionProviderClassBasedTest {

    /** Arguments as cryo V1 passes them: temperature in K first, pressure in Pa second. */
    @Test
    void heliumPropertiesFollowTemperatureAndPressure() {
        LookupFunctionProvider he = LookupFunctionProviderFactory.getClassBasedProvider();
        double p = 3.2e5;
        assertTrue(he.getH3(20.5, p) > he.getH1(5.5, p));
        assertTrue(he.getRho(10.5, 15e5) > he.getRho(10.5, p));
        assertTrue(he.getRho(20.5, p) < he.getRho(5.5, p));
        assertTrue(he.getNu(20.5, p) > he.getNu(5.5, p));
        // Between table points: ideal-gas values, density 3e5 / (2077 * 10.5) within interpolation error.
        assertEquals(13.76, he.getRho(10.5, 3e5), 0.05);
        assertEquals(5193 * 12.5, he.getH1(12.5, 7.5e5), 1e-6);
    }
}
