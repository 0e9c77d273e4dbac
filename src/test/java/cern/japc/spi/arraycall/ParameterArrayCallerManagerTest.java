/*
 * Checks that the shared array-caller manager hands out one caller per pair of id and class. The
 * caller is built through a public constructor taking the id as a String. The test also checks
 * that generated ids pass over an id already in use.
 */
package cern.japc.spi.arraycall;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ParameterArrayCallerManagerTest {

    /**
     * This is the minimal caller type, whose public (String) constructor is what the manager needs
     * to build one.
     */
    public static class CallerA implements ParameterArrayCaller {
        public CallerA(String id) {
        }
    }

    /**
     * This subclass is used with the same id to show that callers are kept per class as well as
     * per id.
     */
    public static class CallerB extends CallerA {
        public CallerB(String id) {
            super(id);
        }
    }

    @Test
    void oneCallerPerIdAndClass() {
        ParameterArrayCallerManager manager = ParameterArrayCallerManager.get();
        String id = manager.generateArrayCallerId();
        CallerA caller = manager.getArrayCaller(CallerA.class, id);
        assertNotNull(caller);
        assertSame(caller, manager.getArrayCaller(CallerA.class, id));
        assertNotSame(caller, manager.getArrayCaller(CallerB.class, id));
        assertNotSame(caller, manager.getArrayCaller(CallerA.class, manager.generateArrayCallerId()));
        // a class without a public (String) constructor gives no caller
        assertNull(manager.getArrayCaller(ParameterArrayCaller.class, id));

        // an id already taken is skipped
        String taken = String.valueOf(Long.parseLong(manager.generateArrayCallerId()) + 1);
        // taken is one past a freshly generated id, so it is the likely next id. Registering a
        // caller under it first means the next generateArrayCallerId must return something else.
        manager.getArrayCaller(CallerA.class, taken);
        assertNotEquals(taken, manager.generateArrayCallerId());
    }
}
