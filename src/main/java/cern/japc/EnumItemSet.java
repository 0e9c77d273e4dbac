package cern.japc;

import java.io.Serializable;

/**
 * A set of items of one {@link EnumType}, held as a bit mask of their codes.
 */
public interface EnumItemSet extends Iterable<EnumItem>, Serializable {

    EnumType getEnumType();

    long asLong();
}
