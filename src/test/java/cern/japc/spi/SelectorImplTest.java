/*
 * Checks that SelectorImpl reads a period from periodic ids, and that its on-change flag and data
 * filter take part in equals.
 */
package cern.japc.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import cern.japc.ParameterValue;

class SelectorImplTest {

    @Test
    void periodicSelectorsGiveTheirPeriod() {
        SelectorImpl sel = new SelectorImpl("periodic.16sec");
        assertEquals("periodic.16sec", sel.getId());
        assertTrue(sel.isPeriodic());
        // periodic.16sec gives 16 x 1000 = 16000 ms.
        assertEquals(16000, sel.getPeriod());

        // An upper-case prefix, a 3 second period and null are all not periodic and report -1.
        for (String id : new String[] {"CPS.USER.ALL", "PERIODIC.2sec", "periodic.3sec", null}) {
            SelectorImpl other = new SelectorImpl(id);
            assertFalse(other.isPeriodic(), id);
            assertEquals(-1, other.getPeriod(), id);
        }
    }

    @Test
    void onChangeAndDataFilterTakePartInEquality() {
        SelectorImpl sel = new SelectorImpl("CPS.USER.ALL");
        sel.setOnChange(true);
        sel.setDataFilter(filter("x>1"));

        // The copy constructor carries over the on-change flag and the filter.
        SelectorImpl copy = new SelectorImpl(sel);
        assertTrue(copy.isOnChange());
        assertEquals(sel, copy);

        copy.setDataFilter(filter("x>2"));
        // A filter with other text makes the selectors differ.
        assertNotEquals(sel, copy);
        copy.setDataFilter(filter("x>1"));
        copy.setOnChange(false);
        assertNotEquals(sel, copy);
    }

    /** A data filter whose text is the given string. */
    private static ParameterValue filter(String text) {
        // Only toString answers; every other method returns null, which would fail for methods
        // with primitive results such as equals and hashCode.
        return (ParameterValue) Proxy.newProxyInstance(ParameterValue.class.getClassLoader(),
                new Class<?>[] {ParameterValue.class},
                (proxy, method, args) -> method.getName().equals("toString") ? text : null);
    }
}
