/*
 * Checks Trace's elapsed-time measurement, which a static flag shared by every Trace instance
 * switches on and off. It also checks the duration formatter and the string padding helper that
 * both Trace and StringUtils offer.
 */
package cern.accsoft.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class TraceTest {

    @Test
    void measuresOnlyWhenEnabled() throws Exception {
        Trace tr = Trace.getInstance("TraceTest");
        Trace.setTraceEnabled(false);
        // With tracing off, nothing is recorded and printMeasurement reports 0 ms.
        tr.startMeasurement(false, "", "off");
        assertEquals(0, tr.printMeasurement(false, "", "off", null));

        Trace.setTraceEnabled(true);
        try {
            tr.startMeasurement(false, "S:", "start");
            Thread.sleep(30);
            long ms = tr.printMeasurement(false, "M:", "slept", "done");
            assertTrue(ms >= 30, "measured " + ms);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            tr.dumpMeasurement(out);
            String dump = out.toString();
            assertTrue(dump.startsWith("TraceTest ---------------------- START\nS:start\nM:slept "), dump);
            // A length of -6 right-aligns the milliseconds in six characters, as the padding cases
            // below show.
            assertTrue(dump.contains(StringUtils.setStringLength(String.valueOf(ms), -6) + " ms done\n"), dump);
        } finally {
            // The flag is global, so it is reset even when an assertion fails.
            Trace.setTraceEnabled(false);
        }
        // 83888 ms is 60000 + 23000 + 888, which gives 1 min 23 sec 888 ms.
        assertEquals("1 min 23 sec 888 ms ", Trace.getHumanReadableTime(83888));
    }

    @Test
    void setStringLengthPadsAndCuts() {
        // Positive lengths pad on the right or cut, negative ones pad on the left, and null
        // becomes blanks.
        for (String[] c : new String[][] {{"Text1", "8", "Text1   "}, {"Text1", "-8", "   Text1"},
                {"Text1", "3", "Tex"}, {null, "4", "    "}}) {
            int len = Integer.parseInt(c[1]);
            assertEquals(c[2], StringUtils.setStringLength(c[0], len));
            assertEquals(Trace.setStringLength(c[0], len), StringUtils.setStringLength(c[0], len));
        }
    }
}
