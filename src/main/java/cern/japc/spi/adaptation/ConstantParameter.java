package cern.japc.spi.adaptation;

import cern.japc.AcquiredParameterValue;
import cern.japc.ImmutableParameter;
import cern.japc.MapParameterValue;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Parameters;
import cern.japc.Selector;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.SubscriptionHandle;
import cern.japc.Type;
import cern.japc.ValueDescriptor;
import cern.japc.ValueType;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.MapParameterDescriptorImpl;
import cern.japc.spi.SimpleParameterDescriptorImpl;
import cern.japc.spi.SubscriptionConfigurationImpl;
import cern.japc.spi.ValueHeaderImpl;
import cern.japc.spi.transaction.AbstractTransactionalParameter;
import cern.japc.spi.value.MapDescriptorImpl;
import cern.japc.spi.value.SimpleDescriptorImpl;
import cern.japc.spi.value.simple.DoubleValue;
import cern.japc.transaction.CompositeTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link ImmutableParameter} that always has (can return) the same value.
 * <p>
 * The constructor sets the "constant" {@link ParameterValue} that will be returned by the get and subscribe methods: getValue(),
 * createSubscription(), subscribe() and startMonitoring()
 * <p>
 * The value can be replaced through the set methods.
 * <p>
 * The default {@link ParameterDescriptor} of this parameter is a readable, monitorable parameter. The
 * {@link ValueDescriptor}(s) are generated based on the {@link ParameterValue} type of the supplied constant value.
 */
public class ConstantParameter extends AbstractTransactionalParameter {

    /**
     * Default descriptor for Simple parameters: readable, monitorable.
     */
    private static final SimpleParameterDescriptor DEFAULT_SIMPLE_PARAMETER_DESCRIPTOR;
    static {
	SimpleParameterDescriptorImpl spdi = new SimpleParameterDescriptorImpl();
	spdi.setMonitorable(true);
	spdi.setReadable(true);
	DEFAULT_SIMPLE_PARAMETER_DESCRIPTOR = spdi;
    }

    /**
     * The constant {@link ParameterValue} of this parameter.
     */
    private ParameterValue constantValue;

    /**
     * A flag indicating if the {@link ValueDescriptor}(s) of this parameter were generated based on the type of the
     * {@link #constantValue}.
     * <p>
     * Useful to decide whether to regenerate them every time, or only once.
     */
    private boolean isSurrogateValueDescriptor = true;

    /**
     * Instantiate a ConstantParameter.
     * 
     * @param parameterName
     *            name of the parameter
     * @param constantValue
     *            the constant value of this parameter
     */
    public ConstantParameter(String parameterName, ParameterValue constantValue) {
	// The value must be stored before adaptValueDescriptor runs. The surrogate flag starts true,
	// so a descriptor is generated here. A null constantValue fails in value.getType().
	super(parameterName);
	this.constantValue = constantValue;
	adaptValueDescriptor(constantValue);
	// For values that are neither SIMPLE nor MAP, generateParameterDescriptor returns null, so no
	// parameter descriptor is set.
	setParameterDescriptor(generateParameterDescriptor(constantValue));
    }

    @Override
    public void setValueDescriptor(ValueDescriptor valueDescriptor) {
	// Passing null reverts to a descriptor generated from the current constant value. The flag is
	// reset first because adaptValueDescriptor returns early while it is false.
	if (valueDescriptor == null) {
	    isSurrogateValueDescriptor = true;
	    adaptValueDescriptor(constantValue);
	} else {
	    // An explicit descriptor is pinned: later set calls no longer regenerate it.
	    super.setValueDescriptor(valueDescriptor);
	    isSurrogateValueDescriptor = false;
	}
    }

    @Override
    protected SubscriptionHandle createSubscriptionImpl(Selector selector, ParameterValueListener parameterValueListener) {
	return new ConstantSubscriptionHandle(selector, parameterValueListener);
    }

    @Override
    protected void getValueImpl(Selector selector, ParameterValueListener parameterValueListener) {
	try {
	    AcquiredParameterValue apv = getValueImpl(selector);
	    parameterValueListener.valueReceived(parameterName, apv);
	} catch (ParameterException e) {
	    parameterValueListener.exceptionOccured(parameterName, e.getMessage(), e);
	}
    }

    @Override
    protected AcquiredParameterValue getValueImpl(Selector selector) throws ParameterException {
	// A new acquired value is built on every call. It carries the current time as acquisition
	// stamp, a cycle stamp of 0 and the caller's selector.
	AcquiredParameterValueImpl apv = new AcquiredParameterValueImpl(parameterName, constantValue);
	ValueHeaderImpl header = new ValueHeaderImpl();
	header.setAcqStampMillis(System.currentTimeMillis());
	header.setCycleStamp(0L);
	header.setSelector(selector);
	apv.setHeader(header);
	apv.setDescriptor(getValueDescriptor());
	return apv;
    }

    @Override
    protected void prepareValueImpl(Selector selector, ParameterValue value, CompositeTransaction transaction) {
	this.constantValue = value;
	adaptValueDescriptor(value);
    }

    @Override
    protected void setValueImpl(Selector selector, ParameterValue value, ParameterValueListener listener) {
	this.constantValue = value;
	// The set is acknowledged with a null value, before the descriptor is adapted to the new
	// value.
	listener.valueReceived(parameterName, null);
	adaptValueDescriptor(value);
    }

    @Override
    protected void setValueImpl(Selector selector, ParameterValue value) throws ParameterException {
	this.constantValue = value;
	adaptValueDescriptor(value);
    }

    /**
     * Adapt the value descriptor of the parameter based on the type of the supplied {@link ParameterValue}.
     * <p>
     * If the value descriptor has been explicitly set, this will do nothing unless the {@link #isSurrogateValueDescriptor}
     * flag is set to True.
     * 
     * @param value the value to base the generation of the value descriptor on
     */
    private void adaptValueDescriptor(ParameterValue value) {
	// An explicitly set descriptor stays unchanged whatever the new value's type.
	if (!isSurrogateValueDescriptor) {
	    // valueDescriptor was set explicitly -> do not change it
	    return;
	}
	if (value.getType() == Type.SIMPLE) {
	    SimpleParameterValue spv = (SimpleParameterValue) value;
	    SimpleDescriptor sd = createSimpleValueDescriptor(getName(), spv.getValueType());
	    super.setValueDescriptor(sd);
	} else if (value.getType() == Type.MAP) {
	    MapParameterValue mpv = (MapParameterValue) value;
	    Map<String, SimpleDescriptor> sds = new HashMap<String, SimpleDescriptor>();
	    // Each field gets its own simple descriptor, named after the parameter and the field, as in
	    // "D/P#f".
	    for (String fieldName : mpv.getNames()) {
		SimpleParameterValue spv = mpv.get(fieldName);
		SimpleDescriptor sd = createSimpleValueDescriptor(
			getName() + Parameters.getPropertyFieldSeparator() + fieldName, spv.getValueType());
		sds.put(fieldName, sd);
	    }
	    MapDescriptorImpl mdi = new MapDescriptorImpl(sds);
	    mdi.setConstant(true);
	    mdi.setName(getName());
	    super.setValueDescriptor(mdi);
	} else {
	    // unknown ParameterValue type -> clear the descriptor
	    super.setValueDescriptor(null);
	}
	isSurrogateValueDescriptor = true;
    }

    /**
     * Create a new {@link SimpleDescriptor} instance with the {@link SimpleDescriptor#isConstant()} flag set to True, with the
     * provided name and {@link ValueType}.
     * <p>
     * The Description field of the values descriptor will be set to "Constant value for " + parameterName.
     * 
     * @param parameterName the name of the SimpleDescriptor field (can be null)
     * @param valueType the {@link ValueType} of the value passed to this parameter
     * @return a {@link SimpleDescriptor} that is marked as constant
     */
    private static SimpleDescriptor createSimpleValueDescriptor(String parameterName, ValueType valueType) {
	SimpleDescriptorImpl sdi = new SimpleDescriptorImpl(valueType);
	sdi.setConstant(true);
	sdi.setName(parameterName);
	sdi.setDescription("Constant value for " + parameterName);
	return sdi;
    }

    private static ParameterDescriptor generateParameterDescriptor(ParameterValue value) {
	if (value.getType() == Type.SIMPLE) {
	    // One shared static instance is returned for every simple value, and every map field maps
	    // to that same instance.
	    return DEFAULT_SIMPLE_PARAMETER_DESCRIPTOR;
	} else if (value.getType() == Type.MAP) {
	    MapParameterValue mpv = (MapParameterValue) value;
	    Map<String, SimpleParameterDescriptor> spds = new HashMap<String, SimpleParameterDescriptor>();
	    for (String fieldName : mpv.getNames()) {
		spds.put(fieldName, DEFAULT_SIMPLE_PARAMETER_DESCRIPTOR);
	    }
	    return new MapParameterDescriptorImpl(spds);
	}
	// Types other than SIMPLE and MAP get no parameter descriptor.
	return null;
    }

    private class ConstantSubscriptionHandle extends SubscriptionConfigurationImpl implements SubscriptionHandle {

	private ParameterValueListener listener;
	private boolean monitoring;

	ConstantSubscriptionHandle(Selector selector, ParameterValueListener listener) {
	    super(selector);
	    this.listener = listener;
	}

	@Override
	public ImmutableParameter getParameter() {
	    return ConstantParameter.this;
	}

	@Override
	public ParameterValueListener getListener() {
	    return listener;
	}

	@Override
	public void startMonitoring() throws ParameterException {
	    // The current value is delivered once per start. A repeated start while monitoring sends
	    // nothing; after stopMonitoring, the next start sends again.
	    if (!monitoring) {
		monitoring = true;
		listener.valueReceived(ConstantParameter.this.parameterName, ConstantParameter.this.getValueImpl(getSelector()));
	    }
	}

	@Override
	public void stopMonitoring() {
	    monitoring = false;
	}

	@Override
	public boolean isMonitoring() {
	    return monitoring;
	}

	@Override
	public AcquiredParameterValue peekValue(long cycleId) {
	    try {
		// cycleId is ignored. The current constant value is returned, or null if building it
		// throws ParameterException.
		return ConstantParameter.this.getValueImpl(getSelector());
	    } catch (ParameterException e) {
		return null;
	    }
	}
    }

    // ---------------------------------- testing
    public static void main(String[] args) {
	ConstantParameter cp = new ConstantParameter("D/P", new DoubleValue(22.0));
	System.out.println(cp.getValueDescriptor());
    }

}
