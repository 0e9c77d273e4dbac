package cern.japc;

import java.io.Serializable;

/**
 * Describes the fields packed into the bits of an integral value; each field has a name and
 * items (symbolic values).
 */
public interface BitPattern extends Serializable {

    int size();

    /**
     * @deprecated use {@link #getFieldNames()}
     */
    @Deprecated
    String[] getNames();

    String[] getFieldNames();

    String[] getFieldItems(String fieldName);

    String[] getFieldItems(int fieldIndex);

    String decodeFieldItem(String fieldName, long bitPatternValue);

    String decodeFieldItem(int fieldIndex, long bitPatternValue);

    ValueStatus decodeFieldItemStatus(String fieldName, long bitPatternValue);

    ValueStatus decodeFieldItemStatus(int fieldIndex, long bitPatternValue);

    long decodeFieldValue(String fieldName, long bitPatternValue);

    long decodeFieldValue(int fieldIndex, long bitPatternValue);

    long encodeFieldValue(String fieldName, long bitPatternValue, long fieldValue);

    long encodeFieldValue(int fieldIndex, long bitPatternValue, long fieldValue);

    long encodeFieldItem(String fieldName, long bitPatternValue, String fieldItem);

    long encodeFieldItem(int fieldIndex, long bitPatternValue, String fieldItem);
}
