/*
 * Registers a sanity check on the JVM's free memory, runs it once, and wraps the run in a Trace
 * measurement whose results are printed to standard output. The runner judges its own result:
 * above 1,000,000 free bytes is OK, anything else is ERROR. The byte count goes into the details,
 * which are read back after the run.
 */
package cern.accsoft.commons.examples;

import cern.accsoft.commons.mgt.jmx.sanity.Assessment;
import cern.accsoft.commons.mgt.jmx.sanity.Sanity;
import cern.accsoft.commons.mgt.jmx.sanity.SanityCheck;
import cern.accsoft.commons.mgt.jmx.sanity.SanityCheckResult;
import cern.accsoft.commons.mgt.jmx.sanity.SanityCheckRunner;
import cern.accsoft.commons.util.Trace;

/**
 * Registers a sanity check (also visible over JMX as cern.jmx.mgt:type=SanityChecks,name=freeMemory), runs it, and
 * times the run with Trace.
 */
public class CommonsExample {

    public static void main(String[] args) throws Exception {
        SanityCheck<?> check = Sanity.registerSanityCheck(new SanityCheckRunner<Long>() {
            @Override
            public String getName() {
                return "freeMemory";
            }

            @Override
            public SanityCheckResult<Long> acquireResult() {
                long free = Runtime.getRuntime().freeMemory();
                SanityCheckResult<Long> result = new SanityCheckResult<>();
                // The test is strict, so exactly 1,000,000 free bytes counts as ERROR. For
                // example, 2,500,000 gives OK with the details "2500000 bytes free".
                result.setResult(free, free > 1_000_000 ? Assessment.OK : Assessment.ERROR, free + " bytes free");
                return result;
            }
        });

        // Tracing is enabled first, so the start, print and dump calls below all run with it on.
        Trace.setTraceEnabled(true);
        Trace trace = Trace.getInstance("example");
        trace.startMeasurement(true, "START: ", "running sanity check " + check.getName());
        Assessment assessment = check.run();
        // The details come from the last result after run, which the runner filled with the
        // free-byte count.
        trace.printMeasurement(true, "DONE: ", "sanity check " + assessment, check.getLastResult().getDetails());
        Trace.dumpMeasurements(System.out);
    }
}
