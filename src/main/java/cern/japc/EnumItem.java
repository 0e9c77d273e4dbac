package cern.japc;

import java.io.Serializable;

/**
 * One item of an {@link EnumType}.
 */
public interface EnumItem extends Serializable {

    EnumType getEnumType();

    long getCode();

    String getString();
}
