/*
 * Holds the parameters of one named device, keyed by property name, and answers lookups by
 * property name. Callers fill it through addParameter, which only accepts parameters whose device
 * name equals this device's name. Every getter goes through getNotNullParameter, so an unknown
 * property fails the Assert check instead of returning null. Writability is decided by type:
 * getParameter and getWritablePropertyNames need a Parameter instance, and
 * getTransactionalParameter needs a TransactionalParameter.
 */
package cern.japc.device.impl;

import cern.accsoft.commons.util.AbstractNamed;
import cern.accsoft.commons.util.Assert;
import cern.accsoft.commons.util.Filters;
import cern.accsoft.commons.util.Mappers;
import cern.japc.ImmutableParameter;
import cern.japc.Parameter;
import cern.japc.Parameters;
import cern.japc.device.JapcDevice;
import cern.japc.transaction.TransactionalParameter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JapcDeviceImpl extends AbstractNamed<JapcDevice> implements JapcDevice {
    /**
     * Takes the property name from the parameter's full name, not from the map key under which it
     * was stored.
     */
    private static final Mappers.Mapper<ImmutableParameter, String> PROPERTY_NAMES = new Mappers.Mapper<ImmutableParameter, String>() {
        @Override
        public String map(ImmutableParameter parameter) {
            return Parameters.extractPropertyName(parameter.getName());
        }
    };

    /**
     * A parameter counts as writable only if it is a Parameter instance.
     */
    private static final Filters.Filter<ImmutableParameter> MUTABLE = new Filters.Filter<ImmutableParameter>() {
        @Override
        public boolean accepts(ImmutableParameter parameter) {
            return parameter instanceof Parameter;
        }
    };

    private final String name;
    /**
     * Keyed by getPropertyName(), so adding a second parameter with the same property name
     * replaces the first.
     */
    private final Map<String, ImmutableParameter> japcPars = new HashMap<>();

    public JapcDeviceImpl(String name) {
        Assert.hasText(name, "Invalid device name");
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public final Set<String> getPropertyNames() {
        // This is a read-only view of the live key set, so later addParameter calls show up in it.
        return Collections.unmodifiableSet(japcPars.keySet());
    }

    @Override
    public final Set<String> getWritablePropertyNames() {
        // Keeps only Parameter instances, then maps each one to its property name through
        // PROPERTY_NAMES.
        Collection<ImmutableParameter> mutableParameters = Filters.filter(japcPars.values()).being(MUTABLE);
        return Mappers.map(mutableParameters).toSetOf(PROPERTY_NAMES);
    }

    @Override
    public ImmutableParameter getImmutableParameter(String propertyName) {
        Assert.hasText(propertyName, "propertyName must be non-null");
        return getNotNullParameter(propertyName);
    }

    @Override
    public Parameter getParameter(String propertyName) {
        // An unknown property fails in this lookup, before the writability check runs.
        ImmutableParameter parameter = getImmutableParameter(propertyName);
        Assert.isTrue(parameter instanceof Parameter, "Parameter " + parameter.getName() + " is not writable");
        return (Parameter) parameter;
    }

    @Override
    public TransactionalParameter getTransactionalParameter(String propertyName) {
        ImmutableParameter parameter = getImmutableParameter(propertyName);
        // A Parameter that is not a TransactionalParameter also fails here, with the same "not
        // writable" message.
        Assert.isTrue(parameter instanceof TransactionalParameter,
                "Parameter " + parameter.getName() + " is not writable");
        return (TransactionalParameter) parameter;
    }

    public final void addParameter(ImmutableParameter parameter) {
        Assert.notNull(parameter, "parameter must be non-null");
        // Exact, case-sensitive comparison with this device's name.
        Assert.isTrue(name.equals(parameter.getDeviceName()), "parameter device name must be same as device name, "
                + "but got parameter name " + parameter.getName() + " while device name " + name);
        japcPars.put(parameter.getPropertyName(), parameter);
    }

    private ImmutableParameter getNotNullParameter(String propertyName) {
        // HashMap.get returns null for an absent key, and the assertion turns that into a failure
        // naming the property.
        ImmutableParameter parameter = japcPars.get(propertyName);
        Assert.notNull(parameter, "unknown property: " + propertyName);
        return parameter;
    }
}
