package cern.japc.spi.value;

import java.io.Serializable;

import cern.japc.ValueStatus;

/**
 * One named field of a bit pattern: its items and how it is read from and written into a pattern value. Serializable,
 * as the {@link BitPatternImpl} that holds it.
 * Invalid values or items give a {@link cern.japc.ValueConversionException}.
 * @see BitPatternImpl
 */
public interface BitPatternField extends Serializable {

	String getFieldName();

	String[] getFieldItems();

	String decodeFieldItem(long bitPatternValue);

	ValueStatus decodeFieldItemStatus(long bitPatternValue);

	long decodeFieldValue(long bitPatternValue);

	long encodeFieldValue(long bitPatternValue, long fieldValue);

	long encodeFieldItem(long bitPatternValue, String fieldItem);
}
