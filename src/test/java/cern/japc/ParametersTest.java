/*
 * Checks the static Parameters helpers that join device, property and field into
 * device/property#field, split such names apart again, and tell parameter names from other text.
 */
package cern.japc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ParametersTest {

    @Test
    void buildsAndSplitsParameterNames() {
        // Surrounding blanks of each part are dropped.
        assertEquals("dev/PROP", Parameters.buildParameterName(" dev ", "PROP "));
        assertEquals("dev/PROP#f", Parameters.buildParameterName("dev", "PROP", "f"));

        String name = "dsn2/MOD1/CTRL#ON";
        // The device is everything before the last slash, so it may itself contain slashes.
        assertEquals("dsn2/MOD1", Parameters.extractDeviceName(name));
        assertEquals("CTRL", Parameters.extractPropertyName(name));
        assertEquals("CTRL#ON", Parameters.extractFullPropertyName(name));
        assertEquals("ON", Parameters.extractPropertyField(name));
        assertEquals("dsn2/MOD1/CTRL", Parameters.extractParameterName(name));
        assertTrue(Parameters.hasFieldName(name));
        // The field is cut from each name while order and duplicates stay.
        assertArrayEquals(new String[] {"a/P", "b/P", "a/P"},
                Parameters.extractParameterNames(new String[] {"a/P#x", "a/P#y", "b/P", "a/P"}));
        // an empty property before the field
        assertEquals("", Parameters.extractPropertyName("a/#b"));
        assertEquals("b", Parameters.extractPropertyField("a/#b"));
        assertEquals("a/", Parameters.extractParameterName("a/#b"));
    }

    @Test
    void tellsParameterNamesFromOtherText() {
        assertTrue(Parameters.isParameterName("ab/PO#V.0"));
        // A blank inside passes by default but not when the second argument is true.
        assertTrue(Parameters.isParameterName("a b/c"));
        assertFalse(Parameters.isParameterName("a b/c", true));
        assertFalse(Parameters.isParameterName("abc"));
        // An empty property makes the text no parameter name.
        assertFalse(Parameters.isParameterName("a/"));
        assertFalse(Parameters.isParameterName(null));
    }
}
