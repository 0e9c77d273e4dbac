package cern.japc.spi.adaptation;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.spi.AcquiredParameterValueImpl;

/**
 * Adapts the inner value of an acquired value. The result is an {@link AcquiredParameterValueImpl} named after the
 * adapter's parameter, with the header and descriptor of the original.
 */
public abstract class AbstractAcquiredParameterValueAdapter implements AcquiredParameterValueAdapter {

    private final String parameterName;

    protected AbstractAcquiredParameterValueAdapter(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getParameterName() {
        return parameterName;
    }

    @Override
    public AcquiredParameterValue adaptValueReceived(AcquiredParameterValue valueToAdapt) throws ParameterException {
        AcquiredParameterValueImpl apv = new AcquiredParameterValueImpl(parameterName,
                adaptValueReceivedImpl(valueToAdapt.getValue()));
        apv.setHeader(valueToAdapt.getHeader());
        apv.setDescriptor(valueToAdapt.getDescriptor());
        return apv;
    }

    protected abstract ParameterValue adaptValueReceivedImpl(ParameterValue valueToAdapt) throws ParameterException;
}
