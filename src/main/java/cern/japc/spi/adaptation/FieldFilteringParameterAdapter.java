package cern.japc.spi.adaptation;

import cern.japc.AcquiredParameterValue;
import cern.japc.MapDescriptor;
import cern.japc.MapParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.Parameters;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.factory.MapParameterValueFactory;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.transaction.TransactionalParameter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link AdapterParameter} that filters the values of a single field of an adapted parameter.
 * <p>
 * - The setValue() method will always set the map with the one field that is filtered: PV with a Simple value -> MV with single field<br>
 * - The getValue() method will extract the field to bring it back to a PV: MV -> PV with a Simple value
 */
public class FieldFilteringParameterAdapter extends AdapterParameter {

    private static final Logger LOGGER = LoggerFactory.getLogger(FieldFilteringParameterAdapter.class);

    /**
     * @param adaptedParameter the adapted/filtered parameter (i.e. before filtering)
     * @param parameterNameWithField the name of the adapted/filtered parameter (before filtering), with a field name.
     * @param fieldName the name of the field to filter
     * @param valueDescriptor the SimpleDescriptor that corresponds to the field that matches fieldName from parameterNameWithField.
     *            Can be null
     */
    public FieldFilteringParameterAdapter(TransactionalParameter adaptedParameter, String parameterNameWithField, String fieldName,
	    SimpleDescriptor valueDescriptor) {
	// The same parameter serves both reading and writing. Reads extract fieldName, and writes wrap
	// values into a single-field map.
	this(parameterNameWithField, valueDescriptor, adaptedParameter, new ValueReceivedAdapter(parameterNameWithField, fieldName),
		adaptedParameter, new ValueSentAdapter(fieldName));
    }

    protected FieldFilteringParameterAdapter(String parameterName, SimpleDescriptor valueDescriptor,
	    TransactionalParameter adaptedParameterForRead, AcquiredParameterValueAdapter valueReceivedAdapter,
	    TransactionalParameter adaptedParameterForWrite, ParameterValueSentAdapter valueSentAdapter) {
	super(parameterName, adaptedParameterForRead, valueReceivedAdapter, adaptedParameterForWrite, valueSentAdapter);
	setValueDescriptor(valueDescriptor);
    }

    /**
     * Adapter of the values returned by the 'filtered' parameter, through get and subscribe methods.
     * <p>
     * This adapter will return the value at fieldName as a SimpleParameterValue
     */
    static class ValueReceivedAdapter extends AbstractAcquiredParameterValueAdapter {

	private final String fieldName;

	public ValueReceivedAdapter(String parameterNameWithField, String fieldName) {
	    super(parameterNameWithField);
	    // A name without a field is rejected. The check runs after super() because the super call
	    // must come first.
	    if (!Parameters.hasFieldName(parameterNameWithField)) {
		throw new IllegalArgumentException("parameterNameWithField must contain a field: " + parameterNameWithField);
	    }
	    this.fieldName = fieldName;
	}

	@Override
	public AcquiredParameterValue adaptValueReceived(AcquiredParameterValue valueToAdapt) throws ParameterException {
	    // The cast relies on the super adapter returning an AcquiredParameterValueImpl.
	    AcquiredParameterValueImpl apv = (AcquiredParameterValueImpl) super.adaptValueReceived(valueToAdapt);
	    // A descriptor of another kind fails here with ClassCastException. With no descriptor, the
	    // value keeps whatever descriptor the super adapter set.
	    MapDescriptor mapDescriptor = (MapDescriptor) valueToAdapt.getDescriptor();
	    if (mapDescriptor != null) {
		apv.setDescriptor(mapDescriptor.get(fieldName));
	    }
	    return apv;
	}

	@Override
	protected ParameterValue adaptValueReceivedImpl(ParameterValue valueToAdapt) throws ParameterException {
	    // A missing field raises the checked ParameterException. A value that is not a map raises
	    // IllegalArgumentException.
	    if (valueToAdapt instanceof MapParameterValue) {
		SimpleParameterValue spv = ((MapParameterValue) valueToAdapt).get(fieldName);
		if (spv == null) {
		    throw new ParameterException("Field '" + fieldName + "' doesn't exist in the value of "
			    + Parameters.extractParameterName(getParameterName()));
		}
		return spv;
	    } else {
		throw new IllegalArgumentException("valueToAdapt should be of type MapParameterValue, but is "
			+ valueToAdapt.getClass());
	    }
	}

    }

    /**
     * Adapter of the values received by the 'filtered' parameter, through set methods.
     * <p>
     * The values will be sent as MapParameterValue with a single field: this adapter will handle two possible calls:
     * - setValue with a SimpleParameterValue -> we wrap it in a MV with a field named like fieldName.<br>
     * - setValue with a MapParameterValue containing fieldName -> returned as is if it has a single field, otherwise only the
     * value of fieldName is kept in a new MV wrapper
     */
    static class ValueSentAdapter implements ParameterValueSentAdapter {

	private final String fieldName;

	ValueSentAdapter(String fieldName) {
	    this.fieldName = fieldName;
	}

	@Override
	public ParameterValue adaptValueSent(ParameterValue valueSent) {
	    // A simple value 5.0 with fieldName "f" becomes the map {f: 5.0}.
	    if (valueSent instanceof SimpleParameterValue) {
		return MapParameterValueFactory.newValue(new String[] { fieldName },
			new SimpleParameterValue[] { (SimpleParameterValue) valueSent });
	    } else if (valueSent instanceof MapParameterValue) {
		MapParameterValue mpv = (MapParameterValue) valueSent;
		SimpleParameterValue spv = mpv.get(fieldName);
		if (spv == null) {
		    throw new IllegalArgumentException("MapParameterValue without fieldName '" + fieldName + "': " + valueSent);
		} else if (mpv.getNames().length == 1) {
		    return valueSent;
		} else {
		    // Other fields are dropped, e.g. {f: 1, g: 2} becomes {f: 1}.
		    LOGGER.info("MapParameterValue contains more than one fieldName, extracting value for '" + fieldName
			    + "', ignoring the other fields: " + valueSent);
		    return MapParameterValueFactory.newValue(new String[] { fieldName }, new SimpleParameterValue[] { spv });
		}
	    } else {
		throw new IllegalArgumentException(
			"Wrong value type: should be SimpleParameterValue or MapParameterValue, but is " + valueSent.getClass());
	    }
	}

    }

}
