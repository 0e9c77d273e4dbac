package cern.japc;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

/**
 * An enumeration type: a set of items, each with a code and a symbol.
 */
public interface EnumType extends Serializable {

    Set<EnumItem> values();

    Collection<String> valueStrings();

    /**
     * @throws IllegalArgumentException if no item has this code
     */
    EnumItem valueOf(long code);

    /**
     * @throws IllegalArgumentException if no item has this symbol
     */
    EnumItem valueOf(String symbol);
}
