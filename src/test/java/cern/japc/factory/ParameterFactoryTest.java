/*
 * Exercises parameters made by ParameterFactory: setting, getting and subscribing by name and by
 * URL, field parameters over a map descriptor, the ignore-set property and the unknown-parameter
 * switch. Descriptors added through the static addValueDescriptor and addParameterDescriptor calls
 * reach factories made both before and after the call. System properties are set only around the
 * creation of a separate factory and cleared right after. Values set through one parameter object
 * are read back through another made for the same name, so the tests share stored state.
 */
package cern.japc.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import cern.japc.AcquiredParameterValue;
import cern.japc.MapParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.SubscriptionHandle;
import cern.japc.ValueType;
import cern.japc.spi.IgnoreSetParameterDecorator;
import cern.japc.spi.ParameterUrlImpl;
import cern.japc.spi.SelectorImpl;
import cern.japc.spi.adaptation.FieldFilteringParameterAdapter;
import cern.japc.spi.provider.DefaultDescriptorProvider;
import cern.japc.spi.value.MapDescriptorImpl;
import cern.japc.spi.value.SimpleDescriptorImpl;
import cern.japc.spi.value.simple.DoubleValue;
import cern.japc.transaction.TransactionalParameter;

class ParameterFactoryTest {

    /**
     * Takes the double out of an acquired simple value.
     */
    private static double doubleOf(AcquiredParameterValue value) {
        return ((SimpleParameterValue) value.getValue()).getDouble();
    }

    /** A factory of its own, made while the given system property is set. */
    private static ParameterFactory freshFactory(String id, String property, String value) {
        // The system property named by id is set to the factory class name for newInstance(id) to
        // use.
        System.setProperty(id, "cern.japc.factory.DefaultParameterFactory");
        if (property != null) {
            System.setProperty(property, value);
        }
        try {
            return ParameterFactory.newInstance(id);
        } finally {
            // Both properties are cleared even if creation fails, so no other factory sees them.
            System.clearProperty(id);
            if (property != null) {
                System.clearProperty(property);
            }
        }
    }

    @Test
    void newParameterByNameAndUrlSetsGetsAndSubscribes() throws Exception {
        ParameterFactory factory = ParameterFactory.newInstance();
        Selector selector = new SelectorImpl("CPS.USER.MD1");
        TransactionalParameter byName = factory.newParameter("PF.DEV/Acq");
        TransactionalParameter byUrl = factory.newParameter(new ParameterUrlImpl("rda", "rda", "PF.DEV", "Acq", null));
        // Nothing has been set yet, so the get fails.
        assertThrows(ParameterException.class, () -> byUrl.getValue(selector));

        byName.setValue(selector, new DoubleValue(1.5));
        // A value set by name is read back by URL, so both address one stored parameter.
        assertEquals(1.5, doubleOf(byUrl.getValue(selector)));
        // Values are kept per selector, and MD2 holds none.
        assertThrows(ParameterException.class, () -> byUrl.getValue(new SelectorImpl("CPS.USER.MD2")));

        BlockingQueue<AcquiredParameterValue> updates = new LinkedBlockingQueue<>();
        SubscriptionHandle handle = byUrl.createSubscription(selector, new ParameterValueListener() {
            public void valueReceived(String parameterName, AcquiredParameterValue value) {
                updates.add(value);
            }

            public void exceptionOccured(String parameterName, String description, ParameterException exception) {
            }
        });
        handle.startMonitoring();
        // Starting the subscription first delivers the current value, then each new set.
        assertEquals(1.5, doubleOf(updates.poll(5, TimeUnit.SECONDS)));
        byName.setValue(selector, new DoubleValue(2.5));
        assertEquals(2.5, doubleOf(updates.poll(5, TimeUnit.SECONDS)));
        handle.stopMonitoring();

        // the two TI8 devices go to their own transport
        factory.newParameter("BLMI_TI8/Loss").setValue(null, new DoubleValue(4.0));
        // A second parameter object for the same name sees the value set through the first.
        assertEquals(4.0, doubleOf(factory.newParameter("BLMI_TI8/Loss").getValue(null)));
    }

    @Test
    void fieldNameGivesTheFieldOfAMapParameter() throws Exception {
        SimpleDescriptor b = new SimpleDescriptorImpl(ValueType.DOUBLE);
        MapDescriptorImpl setting = new MapDescriptorImpl(new String[] {"a", "b"},
                new SimpleDescriptor[] {new SimpleDescriptorImpl(ValueType.DOUBLE), b});
        // Registering the descriptor for PF.MAP/Setting is what lets #b name a field of it.
        ParameterFactory.addValueDescriptor("PF.MAP/Setting", setting);
        ParameterFactory factory = ParameterFactory.newInstance();
        TransactionalParameter map = factory.newParameter("PF.MAP/Setting");
        TransactionalParameter field = factory.newParameter("PF.MAP/Setting#b");
        assertTrue(field instanceof FieldFilteringParameterAdapter);
        // The field parameter takes the descriptor of field b itself.
        assertSame(b, field.getValueDescriptor());

        map.setValue(null, MapParameterValueFactory.newValue(new String[] {"a", "b"},
                new SimpleParameterValue[] {new DoubleValue(1.0), new DoubleValue(2.0)}));
        AcquiredParameterValue value = field.getValue(null);
        assertEquals(2.0, doubleOf(value));
        // The acquired value keeps the field suffix in its name.
        assertEquals("PF.MAP/Setting#b", value.getParameterName());
        assertSame(b, value.getDescriptor());

        field.setValue(null, new DoubleValue(5.0));
        MapParameterValue set = (MapParameterValue) map.getValue(null).getValue();
        // Setting through the field writes a map holding only b, rather than b merged into the
        // earlier a.
        assertEquals(1, set.getNames().length);
        assertEquals(5.0, set.getDouble("b"));

        // c is not in the descriptor, so reading it fails.
        assertThrows(ParameterException.class, () -> factory.newParameter("PF.MAP/Setting#c").getValue(null));
    }

    @Test
    void ignoreSetPropertyMakesSetsDoNothing() throws Exception {
        ParameterFactory factory = freshFactory("pf.test.ignoring", ParameterFactory.SYSPROP_JAPC_IGNORE_SET, "true");
        TransactionalParameter parameter = factory.newParameter("PF.IGN/Acq");
        // With the ignore-set property, the parameter comes wrapped in a decorator.
        assertTrue(parameter instanceof IgnoreSetParameterDecorator);
        parameter.setValue(null, new DoubleValue(1.0));
        // The set was dropped, so there is still nothing to get.
        assertThrows(ParameterException.class, () -> parameter.getValue(null));
        // an asynchronous set is still acknowledged
        BlockingQueue<String> acknowledged = new LinkedBlockingQueue<>();
        parameter.setValue(null, new DoubleValue(1.0), new ParameterValueListener() {
            public void valueReceived(String parameterName, AcquiredParameterValue value) {
                acknowledged.add(parameterName);
            }

            public void exceptionOccured(String parameterName, String description, ParameterException exception) {
            }
        });
        // poll without a timeout returns at once, so the acknowledgement must be delivered before
        // setValue returns.
        assertEquals("PF.IGN/Acq", acknowledged.poll());
        assertThrows(ParameterException.class, () -> parameter.getValue(null));
    }

    @Test
    void unknownParameterFailsUnlessAllowed() throws Exception {
        // The shared default factory accepts a parameter it knows nothing about.
        assertNotNull(ParameterFactory.newInstance().newParameter("PF.UNKNOWN/Acq"));

        // A separate factory keeps the switch below from touching the shared one.
        ParameterFactory strict = freshFactory("pf.test.strict", null, null);
        strict.setUnknownParameterSupported(false);
        assertThrows(ParameterException.class, () -> strict.newParameter("PF.UNKNOWN/Acq"));
        ParameterFactory.addParameterDescriptor("PF.KNOWN/Acq",
                DefaultDescriptorProvider.createDefaultParameterDescriptor("PF.KNOWN/Acq"));
        // A descriptor added after the strict factory was made still counts.
        assertNotNull(strict.newParameter("PF.KNOWN/Acq"));
    }
}
