/*
 * Registers a map descriptor for PS.MAGNET/Setting with a double current field and a double
 * voltage field, then creates that parameter from a factory and subscribes to it under one
 * selector. It sets both fields, reads the whole value back, and then writes and reads only the
 * current field through the "#current" name, printing its unit. The listener counts down a latch
 * for each value it receives. main waits at most five seconds for two values and then stops
 * monitoring.
 */
package cern.japc.examples;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.SubscriptionHandle;
import cern.japc.ValueType;
import cern.japc.factory.MapParameterValueFactory;
import cern.japc.factory.ParameterFactory;
import cern.japc.spi.SelectorImpl;
import cern.japc.spi.value.MapDescriptorImpl;
import cern.japc.spi.value.SimpleDescriptorImpl;
import cern.japc.spi.value.simple.DoubleValue;
import cern.japc.support.Descriptors;
import cern.japc.transaction.TransactionalParameter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Uses a parameter of the in-memory device: describes it, sets, gets and subscribes to it, and reads one field.
 */
public class ParameterExample {

    public static void main(String[] args) throws Exception {
        SimpleDescriptorImpl current = new SimpleDescriptorImpl(ValueType.DOUBLE);
        current.setUnit("A");
        // Field names and descriptors pair up by position, so current gets the unit A and voltage
        // has none.
        ParameterFactory.addValueDescriptor("PS.MAGNET/Setting", new MapDescriptorImpl(
                new String[] {"current", "voltage"},
                new SimpleDescriptor[] {current, new SimpleDescriptorImpl(ValueType.DOUBLE)}));

        ParameterFactory factory = ParameterFactory.newInstance();
        TransactionalParameter setting = factory.newParameter("PS.MAGNET/Setting");
        Selector selector = new SelectorImpl("CPS.USER.SFTPRO");

        // Only received values count down; exceptions are only printed. With fewer than two
        // values, the wait below ends at its timeout.
        CountDownLatch updates = new CountDownLatch(2);
        SubscriptionHandle handle = setting.createSubscription(selector, new ParameterValueListener() {
            public void valueReceived(String parameterName, AcquiredParameterValue value) {
                System.out.println("update: " + value.getValue());
                updates.countDown();
            }

            public void exceptionOccured(String parameterName, String description, ParameterException exception) {
                System.out.println("failure: " + description);
            }
        });
        // Monitoring starts before the first set, so updates from the sets below can reach the
        // listener.
        handle.startMonitoring();

        // Names and values pair up by position: current is 120.0 and voltage is 4.5.
        setting.setValue(selector, MapParameterValueFactory.newValue(new String[] {"current", "voltage"},
                new SimpleParameterValue[] {new DoubleValue(120.0), new DoubleValue(4.5)}));
        System.out.println("get: " + setting.getValue(selector).getValue());

        // The "#current" suffix addresses one field of the map parameter, so its value is a simple
        // double, hence the cast when it is read.
        TransactionalParameter field = factory.newParameter("PS.MAGNET/Setting#current");
        field.setValue(selector, new DoubleValue(130.0));
        System.out.println("field current: " + ((SimpleParameterValue) field.getValue(selector).getValue()).getDouble()
                + " " + Descriptors.getUnit("PS.MAGNET/Setting#current"));

        // The result of await is not checked: monitoring stops after five seconds whether or not
        // both updates arrived.
        updates.await(5, TimeUnit.SECONDS);
        handle.stopMonitoring();
    }
}
