package cern.japc.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ParameterUrlImplTest {

    @Test
    void parsesAndBuildsUrls() {
        ParameterUrlImpl full = new ParameterUrlImpl("rda://srv/a/b/PROP#f");
        assertTrue(full.isFull());
        assertEquals("rda", full.getProtocolName());
        assertEquals("srv", full.getServiceName());
        // The device runs from after the service to the last slash, so it can hold slashes.
        assertEquals("a/b", full.getDeviceName());
        assertEquals("PROP", full.getPropertyName());
        assertEquals("f", full.getFieldName());
        // The parameter name leaves out protocol and service.
        assertEquals("a/b/PROP#f", full.getParameterName());
        assertEquals("rda://srv/a/b/PROP#f", full.toString());
        assertEquals(full, new ParameterUrlImpl("rda", "srv", "a/b", "PROP", "f"));
        // Parsed and part-built URLs are equal and hash alike.
        assertEquals(full.hashCode(), new ParameterUrlImpl("rda", "srv", "a/b", "PROP", "f").hashCode());

        // An empty service takes the protocol's name.
        ParameterUrlImpl noService = new ParameterUrlImpl("rda", "dev", "PROP", null);
        assertEquals("rda", noService.getServiceName());
        assertFalse(noService.hasFieldName());

        // Built from device and property only, the URL is not full and has no protocol.
        ParameterUrlImpl plain = new ParameterUrlImpl("dev", "PROP");
        assertFalse(plain.isFull());
        assertNull(plain.getProtocolName());
        assertEquals("dev/PROP", plain.toString());

        ParameterUrlImpl dim = new ParameterUrlImpl("//dev/PROP");
        // A leading // marks a DIM parameter, whose device-plus-property keeps the prefix.
        assertTrue(dim.isDimParameter());
        assertEquals("dev", dim.getDeviceName());
        assertEquals("//dev/PROP", dim.getDevicePlusProperty());
        // toString parses back to an equal URL
        for (String name : new String[] {"//dev/PROP", "rda://sps2001/dev/PROP"}) {
            assertEquals(name, new ParameterUrlImpl(name).toString());
            assertEquals(new ParameterUrlImpl(name), new ParameterUrlImpl(new ParameterUrlImpl(name).toString()));
        }
    }

    @Test
    void clonesWithoutField() {
        ParameterUrlImpl url = new ParameterUrlImpl("rda://srv/dev/PROP#f");
        ParameterUrl clone = url.cloneWithoutField();
        assertEquals(new ParameterUrlImpl("rda://srv/dev/PROP"), clone);
        assertEquals("dev/PROP", clone.getParameterName());
        // A URL that already has no field returns itself.
        assertSame(clone, clone.cloneWithoutField());
    }

    @Test
    void rejectsMalformedNames() {
        // The cases are: no slash, empty device, empty property, empty property before a field,
        // empty field, protocol without device and property, and two protocol separators.
        for (String bad : new String[] {"dev", "/PROP", "dev/", "dev/#f", "dev/PROP#", "rda://dev", "a://b://c/d"}) {
            assertThrows(IllegalArgumentException.class, () -> new ParameterUrlImpl(bad), bad);
        }
        // Null is refused with the same exception.
        assertThrows(IllegalArgumentException.class, () -> new ParameterUrlImpl(null));
    }
}
