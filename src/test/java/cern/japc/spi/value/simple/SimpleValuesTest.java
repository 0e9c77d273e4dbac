/*
 * Tests the concrete simple value classes through the newSimpleValue factory and through their own
 * constructors. The tests cover conversions between numbers, text and arrays, format patterns,
 * enum items and sets, 2D arrays, and discrete functions. They also check that out-of-range and
 * immutable values are rejected, and that cloned long values format dates alike on several
 * threads.
 */
package cern.japc.spi.value.simple;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.japc.Array2D;
import cern.japc.Array2DBuilder;
import cern.japc.DiscreteFunction;
import cern.japc.EnumItem;
import cern.japc.EnumItemSet;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueConversionException;
import cern.japc.ValueType;
import cern.japc.factory.DomainValueFactory;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class SimpleValuesTest {

    /**
     * The enum tests below treat RED, GREEN and BLUE as the codes 1, 2 and 4, so a set of them is
     * a mask; for example, 5 is RED and BLUE.
     */
    private final TestEnumType colours = new TestEnumType("RED", "GREEN", "BLUE");

    @Test
    void everyValueTypeGivesAnEmptyValueOfItsComponentType() {
        for (ValueType type : ValueType.values()) {
            // UNDEFINED must fail. Every other type is built, with colours supplied for the types
            // that need an enum type.
            if (type == ValueType.UNDEFINED) {
                assertThrows(ValueConversionException.class, () -> AbstractSimpleValue.newSimpleValue(type));
                continue;
            }
            AbstractSimpleValue value = AbstractSimpleValue.newSimpleValue(type, colours);
            // For arrays only the component type is compared, while scalar types must match
            // exactly. Each value must also equal its clone.
            assertEquals(type.getComponentType(), value.getValueType().getComponentType(), type.name());
            if (type.isScalar()) {
                assertEquals(type, value.getValueType());
            }
            assertEquals(value, value.clone());
        }
    }

    @Test
    void numbersAndStringsConvert() {
        SimpleParameterValue value = AbstractSimpleValue.newSimpleValue(ValueType.INT);
        // An INT value stores 42.9 as 42.
        value.setDouble(42.9);
        assertEquals(42, value.getInt());
        assertEquals(42.0, value.getDouble());
        assertEquals("42", value.getString());
        assertArrayEquals(new long[] { 42 }, value.getLongs());
        // The hex string is parsed, and 0x1F is 31, which fits in a byte.
        value.setString("0x1F");
        assertEquals((byte) 31, value.getByte());
        assertEquals(31, value.getObject());

        SimpleParameterValue text = AbstractSimpleValue.newSimpleValue(ValueType.STRING);
        text.setFloat(2.5f);
        assertEquals(2.5, text.getDouble());
        // A float set on a STRING value reads back as 2.5 but not as true.
        assertFalse(text.getBoolean());

        SimpleParameterValue array = AbstractSimpleValue.newSimpleValue(ValueType.DOUBLE_ARRAY);
        array.setInts(new int[] { 1, 2, 3 });
        assertArrayEquals(new double[] { 1, 2, 3 }, array.getDoubles());
        // getStrings(1, 2) takes two elements starting at index 1, printed in double form.
        assertArrayEquals(new String[] { "2.0", "3.0" }, array.getStrings(1, 2));
        // The comma-separated text is parsed into the array and replaces its content with 4 and 5.
        array.setString("4,5");
        assertArrayEquals(new short[] { 4, 5 }, array.getShorts());
        assertEquals("4.0, 5.0", array.getString());
        // A one-dimensional array reports one row and its length as the column count.
        assertEquals(1, array.getRowCount());
        assertEquals(2, array.getColumnCount());

        // text of more bytes than characters is packed whole
        ByteArrayValue packed = new ByteArrayValue();
        packed.setStrings(new String[] { "\u00e9t\u00e9", "b" });
        // The expected first string is rebuilt from the default-charset bytes of the accented
        // text, so the check does not depend on which charset is the default.
        assertArrayEquals(new String[] { new String("\u00e9t\u00e9".getBytes()), "b" },
                ValueConverter.convertToStringArray(packed.getBytes()));
    }

    @Test
    void integralValuesFollowTheirFormatPattern() {
        IntValue hex = new IntValue(255);
        // The pattern "0x" prints the value in upper-case hex, so 255 prints as 0xFF.
        hex.setFormatPattern("0x");
        assertEquals("0xFF", hex.getString());

        // The epoch milliseconds are taken in the system zone, so formatting in that zone gives
        // back the same calendar date.
        long millis = LocalDateTime.of(2020, 7, 15, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        LongArrayValue stamps = new LongArrayValue(new long[] { millis * 1_000_000 });
        // The stored value is the millisecond instant times one million. With the prefix -6 before
        // @, the pattern still prints that instant's date.
        stamps.setFormatPattern("-6@yyyy-MM-dd");
        assertEquals("2020-07-15", stamps.getString(0));
    }

    @Test
    void datesFormatAlikeOnManyThreads() throws Exception {
        LongValue stamp = new LongValue();
        stamp.setFormatPattern("0@yyyy-MM-dd HH:mm:ss.SSS");
        String[] expected = new String[500];
        for (int i = 0; i < expected.length; i++) {
            // The instants are spaced just under a day apart, so each one gives a different date
            // and time of day.
            stamp.setLong(1_000_000_000_000L + i * 86_399_999L);
            // The expected strings are produced once on this thread before any concurrent run.
            expected[i] = stamp.getString();
        }
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<Boolean>> runs = new ArrayList<>();
            for (int t = 0; t < 4; t++) {
                runs.add(pool.submit(() -> {
                    // Each task formats through its own clone, so setLong on one thread never
                    // changes another thread's value, and any mismatch can only come from
                    // formatting.
                    LongValue own = (LongValue) stamp.clone();
                    for (int round = 0; round < 20; round++) {
                        for (int i = 0; i < expected.length; i++) {
                            own.setLong(1_000_000_000_000L + i * 86_399_999L);
                            if (!expected[i].equals(own.getString())) {
                                return false;
                            }
                        }
                    }
                    return true;
                }));
            }
            for (Future<Boolean> run : runs) {
                // Future.get rethrows a failure from a task, and false means a string differed.
                assertTrue(run.get());
            }
        } finally {
            pool.shutdown();
        }
    }

    @Test
    void array2DFromBuilderAndValue() {
        // The builder fills a 2x3 grid. Cell (1,2) is index 5 in the row-by-row flat array and
        // cell (0,0) is index 0, which the flat ints below confirm.
        Array2D built = new Array2DBuilder(ValueType.INT_ARRAY_2D, new int[] { 2, 3 }).setInt(5, 1, 2).setInt(7, 0, 0).build();
        assertEquals(2, built.getRowCount());
        assertEquals(3, built.getColumnCount());
        assertEquals(ValueType.INT, built.getInternalComponentType());
        assertArrayEquals(new int[] { 7, 0, 0, 0, 0, 5 }, built.getInts());

        SimpleParameterValue value = AbstractSimpleValue.newSimpleValue(ValueType.DOUBLE_ARRAY_2D);
        // Setting the int grid on a DOUBLE_ARRAY_2D value keeps the double type, and the value
        // prints row by row.
        value.setObject(built);
        assertEquals(ValueType.DOUBLE_ARRAY_2D, value.getValueType());
        assertEquals("[7.0, 0.0, 0.0], [0.0, 0.0, 5.0]", value.getString());
        Array2D read = (Array2D) value.getObject();
        // Read back, the grid holds doubles but can still be read as longs.
        assertEquals(ValueType.DOUBLE, read.getInternalComponentType());
        assertArrayEquals(new long[] { 7, 0, 0, 0, 0, 5 }, read.getLongs());
        assertEquals(3, value.getArray2D().getColumnCount());
    }

    @Test
    void enumItemsAndSetsOnAnEnumType() {
        SimpleParameterValue item = AbstractSimpleValue.newSimpleValue(ValueType.ENUM, colours);
        // Items are chosen by code, so 2 selects GREEN.
        item.setInt(2);
        assertEquals("GREEN", item.getString());
        item.setString("BLUE");
        assertEquals(4, item.getLong());
        assertEquals(colours.valueOf("BLUE"), item.getEnumItem());
        // 3 is not the code of any single item, so setting it fails.
        assertThrows(ValueConversionException.class, () -> item.setInt(3));
        // a value made with no enum type takes the type of the item set on it
        EnumValue untyped = new EnumValue();
        // The first item set supplies the enum type, which then resolves "GREEN" by name.
        untyped.setEnumItem(colours.valueOf("RED"));
        untyped.setString("GREEN");
        assertEquals(2, untyped.getInt());
        // and so do arrays made with no enum type
        EnumArrayValue untypedItems = new EnumArrayValue();
        untypedItems.setEnumItems(new EnumItem[] { colours.valueOf(1), colours.valueOf(2) });
        // Setting code 4 at index 1 turns GREEN into BLUE.
        untypedItems.setInt(1, 4);
        assertEquals("BLUE", untypedItems.getString(1));
        untypedItems = new EnumArrayValue();
        // Here the items form a 1x2 grid, and the enum type again comes from the items.
        untypedItems.setEnumItems2D(new EnumItem[] { colours.valueOf(1), colours.valueOf(2) }, new int[] { 1, 2 });
        untypedItems.setString(0, "GREEN");
        assertEquals(2, untypedItems.getInt(0));

        SimpleParameterValue set = AbstractSimpleValue.newSimpleValue(ValueType.ENUM_SET, colours);
        // 5 is RED and BLUE together, and the set reads back as the same mask both as a long and
        // as an int.
        set.setLong(5);
        EnumItemSet items = set.getEnumItemSet();
        assertEquals(5, items.asLong());
        assertEquals(5, set.getInt());

        SimpleParameterValue items3 = AbstractSimpleValue.newSimpleValue(ValueType.ENUM_ARRAY, colours);
        items3.setInts(new int[] { 1, 4, 2 });
        assertArrayEquals(new String[] { "RED", "BLUE", "GREEN" }, items3.getStrings());
        // the scalar setters keep the enum type; they and setEnumItems give the new dimensions
        items3.setShort((short) 4);
        assertEquals("BLUE", items3.getString());
        assertEquals(1, items3.getColumnCount());
        items3.setEnumItems(new EnumItem[] { colours.valueOf(1), colours.valueOf(2) });
        assertEquals(2, items3.getColumnCount());
        EnumArrayValue square = new EnumArrayValue(new EnumItem[] { colours.valueOf(1), colours.valueOf(2),
                colours.valueOf(4), colours.valueOf(1) }, new int[] { 2, 2 });
        // square is 2x2, and after the scalar setter the value is a plain ENUM_ARRAY.
        square.setInt(2);
        assertEquals(ValueType.ENUM_ARRAY, square.getValueType());
        SimpleParameterValue sets = AbstractSimpleValue.newSimpleValue(ValueType.ENUM_SET_ARRAY, colours);
        sets.setEnumItemSets(new EnumItemSet[] { items, items });
        // 3 (RED and GREEN) is a valid set even though it is no single item, and only one set
        // remains.
        sets.setInt(3);
        assertEquals(3, sets.getLong());
        assertEquals(1, sets.getColumnCount());
        EnumSetArrayValue untypedSets = new EnumSetArrayValue();
        untypedSets.setEnumItemSets(new EnumItemSet[] { items });
        // The set array takes its enum type from the sets it was given.
        untypedSets.setInt(0, 3);
        assertEquals(3, untypedSets.getLong(0));
    }

    @Test
    void discreteFunctionsAndLists() {
        SimpleParameterValue function = AbstractSimpleValue.newSimpleValue(ValueType.DISCRETE_FUNCTION);
        function.setDoubles(new double[] { 1, 2, 0.0, 5.0, 1.0, 6.0 });
        DiscreteFunction read = function.getDiscreteFunction();
        assertEquals(2, read.size());
        assertEquals(6.0, read.getY(1));
        // Two points are read from these six doubles, the second with y 6.0, and getDoubles
        // returns the same six doubles.
        assertArrayEquals(new double[] { 1, 2, 0.0, 5.0, 1.0, 6.0 }, function.getDoubles());
        // A single function reads as a list of one.
        assertEquals(1, function.getDiscreteFunctionList().size());
        assertThrows(ValueConversionException.class, function::getInt);

        SimpleParameterValue list = AbstractSimpleValue.newSimpleValue(ValueType.DISCRETE_FUNCTION_LIST);
        list.setDiscreteFunction(read);
        assertEquals(read, list.getDiscreteFunctionList().getFunction(0));
        // After a list of two functions is set, the flat doubles begin with 2, and reading a
        // single function from the list fails.
        list.setDiscreteFunctionList(DomainValueFactory.newDiscreteFunctionList(read, read));
        assertEquals(2, list.getDoubles()[0]);
        assertThrows(ValueConversionException.class, () -> list.getDiscreteFunction());
    }

    @Test
    void outOfRangeAndImmutableValuesFail() {
        SimpleParameterValue value = AbstractSimpleValue.newSimpleValue(ValueType.BYTE);
        // 300 is outside the byte range, and a two-element array does not fit a scalar.
        assertThrows(ValueConversionException.class, () -> value.setInt(300));
        assertThrows(ValueConversionException.class, () -> value.setInts(new int[] { 1, 2 }));
        // A scalar has only index 0.
        assertThrows(IndexOutOfBoundsException.class, () -> value.getByte(1));
        value.setInt(-3);

        value.makeImmutable();
        assertThrows(UnsupportedOperationException.class, () -> value.setInt(4));
        // Once the value is immutable its setters throw, but makeMutable returns an equal,
        // separate copy that can change while the original stays at -3.
        SimpleParameterValue copy = value.makeMutable();
        assertNotSame(value, copy);
        assertEquals(value, copy);
        copy.setInt(4);
        assertFalse(value.equals(copy));
        assertEquals(-3, value.getInt());

        SimpleParameterValue array = new IntArrayValue(new int[] { 1, 2 });
        array.makeImmutable();
        // getInts on an immutable array returns a copy, so writing into it leaves the stored
        // element at 1.
        array.getInts()[0] = 9;
        assertEquals(1, array.getInt(0));
        assertThrows(UnsupportedOperationException.class, () -> array.setInt(0, 3));
        // 128 is outside the byte range, so even a fresh byte array rejects it.
        assertThrows(ValueConversionException.class, () -> new ByteArrayValue().setDoubles(new double[] { 128 }));
    }
}
