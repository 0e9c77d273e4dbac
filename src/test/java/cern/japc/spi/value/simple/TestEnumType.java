/*
 * A test EnumType whose items are built in the constructor from the given symbols, with each
 * item's code being double the one before it. The lookups by code or by symbol scan the items in
 * order and throw IllegalArgumentException when none matches. Each item reports the enclosing
 * instance as its enum type.
 */
package cern.japc.spi.value.simple;

import cern.japc.EnumItem;
import cern.japc.EnumType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A small enumeration type for tests: the given symbols get the codes 1, 2, 4, ... in order.
 */
public class TestEnumType implements EnumType {

    private static final long serialVersionUID = 1L;

    /**
     * Insertion order is kept, so values() and valueStrings() list the items as the symbols were
     * given. Item does not override equals, so a repeated symbol gives a second item, and
     * valueOf(String) returns the first one.
     */
    private final Set<EnumItem> items = new LinkedHashSet<>();

    public TestEnumType(String... symbols) {
        long code = 1;
        for (String symbol : symbols) {
            items.add(new Item(code, symbol));
            // Symbols "A", "B", "C" get the codes 1, 2 and 4. The 64th symbol gets Long.MIN_VALUE,
            // and any symbol after it gets 0.
            code <<= 1;
        }
    }

    @Override
    public Set<EnumItem> values() {
        // Returns the internal set itself, so any change a caller makes to it changes this type.
        return items;
    }

    @Override
    public Collection<String> valueStrings() {
        Collection<String> strings = new ArrayList<>();
        items.forEach(item -> strings.add(item.getString()));
        return strings;
    }

    @Override
    public EnumItem valueOf(long code) {
        return items.stream().filter(item -> item.getCode() == code).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No item with code " + code));
    }

    @Override
    public EnumItem valueOf(String symbol) {
        return items.stream().filter(item -> item.getString().equals(symbol)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No item " + symbol));
    }

    private final class Item implements EnumItem {

        private static final long serialVersionUID = 1L;

        private final long code;
        private final String symbol;

        Item(long code, String symbol) {
            this.code = code;
            this.symbol = symbol;
        }

        @Override
        public EnumType getEnumType() {
            // The outer instance, so every item of one type points back to the same TestEnumType.
            return TestEnumType.this;
        }

        @Override
        public long getCode() {
            return code;
        }

        @Override
        public String getString() {
            return symbol;
        }
    }
}
