/*
 * Tests a parameter that holds one value in memory: reading it, replacing it, subscribing to it,
 * and what its main method prints. The first test takes one parameter through get, set, subscribe
 * and descriptor changes in a fixed order, so each assertion depends on the state the earlier
 * steps left. The second test captures standard output while main runs.
 */
package cern.japc.spi.adaptation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import cern.japc.AcquiredParameterValue;
import cern.japc.MapDescriptor;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.SubscriptionHandle;
import cern.japc.ValueType;
import cern.japc.factory.MapParameterValueFactory;
import cern.japc.spi.value.SimpleDescriptorImpl;
import cern.japc.spi.value.simple.DoubleValue;

class ConstantParameterTest {

    @Test
    void getSetAndSubscribe() throws Exception {
        // The parameter is named "C/P" and starts at 22.0. The checks below expect such a
        // parameter to report itself monitorable and its value descriptor constant.
        ConstantParameter parameter = new ConstantParameter("C/P", new DoubleValue(22.0));
        assertTrue(parameter.getParameterDescriptor().isMonitorable());
        assertTrue(parameter.getValueDescriptor().isConstant());
        assertEquals(22.0, ((SimpleParameterValue) parameter.getValue(null).getValue()).getDouble());

        // The value is replaced before subscribing, so the listener is expected to see 3.0, not
        // the initial 22.0.
        parameter.setValue(null, new DoubleValue(3.0));
        List<AcquiredParameterValue> received = new ArrayList<>();
        SubscriptionHandle handle = parameter.createSubscription(null, new ParameterValueListener() {
            public void valueReceived(String parameterName, AcquiredParameterValue value) {
                received.add(value);
            }

            public void exceptionOccured(String parameterName, String description, ParameterException exception) {
            }
        });
        // Monitoring is started twice on the same handle, yet the size check below expects exactly
        // one delivered value.
        handle.startMonitoring();
        handle.startMonitoring();
        assertEquals(1, received.size());
        assertEquals(3.0, ((SimpleParameterValue) received.get(0).getValue()).getDouble());

        // the generated descriptor follows the value; an explicit one stays
        parameter.setValue(null, MapParameterValueFactory.newValue(new String[] {"f"},
                new SimpleParameterValue[] {new DoubleValue(1.0)}));
        // The map value has one double field "f". Because no descriptor was set explicitly, the
        // parameter's descriptor follows the value and becomes a map descriptor whose "f" entry is
        // DOUBLE.
        assertEquals(ValueType.DOUBLE, ((MapDescriptor) parameter.getValueDescriptor()).get("f").getValueType());
        SimpleDescriptor explicit = new SimpleDescriptorImpl(ValueType.DOUBLE);
        parameter.setValueDescriptor(explicit);
        parameter.setValue(null, new DoubleValue(2.0));
        // A later setValue keeps the explicitly set descriptor, and the same instance is expected
        // back.
        assertSame(explicit, parameter.getValueDescriptor());
    }

    @Test
    void mainPrintsTheValueDescriptor() {
        // System.out is swapped for an in-memory buffer so main's output can be inspected. The
        // finally block restores the original stream even if main throws, so later tests still
        // print normally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            ConstantParameter.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // main is expected to print a description that names D/P and the DOUBLE value type.
        assertTrue(printed.toString().contains("Constant value for D/P"));
        assertTrue(printed.toString().contains("DOUBLE"));
    }
}
