/*
 * Tests a bit pattern made of named fields, each of which decodes and encodes part of a long.
 * MaskField covers the set bits of one mask. A field value is those bits shifted down to bit zero,
 * and that value indexes both the item names and their statuses. modeAndLevel builds a two-field
 * pattern that DescriptorImplTest also reuses.
 */
package cern.japc.spi.value;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import cern.japc.ValueConversionException;
import cern.japc.ValueStatus;

public class BitPatternImplTest {

	/** A field over the bits of a mask; its items are the field values 0, 1, 2... in order. */
	static class MaskField implements BitPatternField {
		private static final long serialVersionUID = 1L;
		private final String name;
		private final long mask;
		private final String[] items;
		private final ValueStatus[] statuses;

		MaskField(String name, long mask, String[] items, ValueStatus[] statuses) {
			this.name = name;
			this.mask = mask;
			this.items = items;
			this.statuses = statuses;
		}

		public String getFieldName() {
			return name;
		}

		public String[] getFieldItems() {
			return items;
		}

		public long decodeFieldValue(long pattern) {
			// The pattern is masked, then shifted right by the mask's trailing zeros. For LEVEL,
			// with mask 0xF0 and pattern 0x21, 0x21 & 0xF0 is 0x20, and shifting that by 4 gives
			// 2.
			return (pattern & mask) >>> Long.numberOfTrailingZeros(mask);
		}

		private int itemIndex(long pattern) {
			long value = decodeFieldValue(pattern);
			// A value past the item list has no item and raises a conversion error instead of an
			// array index error. For example, 3 for MODE fails because MODE has three items.
			if (value >= items.length) {
				throw new ValueConversionException("No item for value " + value + " of field " + name);
			}
			return (int) value;
		}

		public String decodeFieldItem(long pattern) {
			return items[itemIndex(pattern)];
		}

		public ValueStatus decodeFieldItemStatus(long pattern) {
			return statuses[itemIndex(pattern)];
		}

		public long encodeFieldValue(long pattern, long value) {
			long shifted = value << Long.numberOfTrailingZeros(mask);
			// The value is shifted into place, and any bit landing outside the mask means the
			// value is too wide. For example, 4 into MODE (mask 0x3) gives 0x4, and 0x4 & ~0x3 is
			// not zero.
			if ((shifted & ~mask) != 0) {
				throw new ValueConversionException("Value " + value + " does not fit field " + name);
			}
			// The field's own bits are cleared and the new ones ORed in, so other fields are
			// unchanged.
			return (pattern & ~mask) | shifted;
		}

		public long encodeFieldItem(long pattern, String item) {
			// An item encodes as its position in the list, so FAULT becomes 2.
			int index = Arrays.asList(items).indexOf(item);
			if (index < 0) {
				throw new ValueConversionException("No item " + item + " in field " + name);
			}
			return encodeFieldValue(pattern, index);
		}
	}

	public static BitPatternImpl modeAndLevel() {
		return new BitPatternImpl(new BitPatternField[] {
				new MaskField("MODE", 0x3, new String[] { "OFF", "ON", "FAULT" },
						new ValueStatus[] { ValueStatus.WARNING, ValueStatus.OK, ValueStatus.ERROR }),
				new MaskField("LEVEL", 0xF0, new String[] { "L0", "L1", "L2", "L3" },
						new ValueStatus[] { ValueStatus.OK, ValueStatus.OK, ValueStatus.OK, ValueStatus.WARNING }) });
	}

	@Test
	void decodesAndEncodesFieldsByNameAndIndex() {
		BitPatternImpl pattern = modeAndLevel();
		assertEquals(2, pattern.size());
		assertArrayEquals(new String[] { "MODE", "LEVEL" }, pattern.getFieldNames());
		assertArrayEquals(new String[] { "L0", "L1", "L2", "L3" }, pattern.getFieldItems("LEVEL"));

		long value = 0x21; // MODE = ON, LEVEL = L2
		assertEquals("ON", pattern.decodeFieldItem("MODE", value));
		assertEquals("L2", pattern.decodeFieldItem(1, value));
		assertEquals(2, pattern.decodeFieldValue("LEVEL", value));
		// In 0x22 the MODE bits are 2, which is FAULT, whose status is ERROR.
		assertEquals(ValueStatus.ERROR, pattern.decodeFieldItemStatus(0, 0x22));

		// encoding one field keeps the others
		long changed = pattern.encodeFieldItem("MODE", value, "FAULT");
		// Setting MODE to FAULT (2) in 0x21 gives (0x21 & ~0x3) | 2 = 0x22, and LEVEL keeps its
		// value.
		assertEquals(0x22, changed);
		// Setting field index 1 (LEVEL) to 3 gives (0x22 & ~0xF0) | 0x30 = 0x32.
		assertEquals(0x32, pattern.encodeFieldValue(1, changed, 3));
		assertTrue(pattern.toString().contains(" 1: LEVEL [L0, L1, L2, L3]"));
	}

	@Test
	void unknownFieldsAndItemsFail() {
		BitPatternImpl pattern = modeAndLevel();
		// An unknown name gives null when its items are looked up, but decoding by that name
		// throws.
		assertNull(pattern.getFieldItems("NONE"));
		assertThrows(ValueConversionException.class, () -> pattern.decodeFieldItem("NONE", 0));
		ValueConversionException e = assertThrows(ValueConversionException.class, () -> pattern.encodeFieldValue(2, 0, 1));
		// Index 2 is past the two fields. The array bounds error is kept as the cause of the
		// conversion exception.
		assertTrue(e.getCause() instanceof ArrayIndexOutOfBoundsException);
		// A null field array gives an empty pattern.
		assertEquals(0, new BitPatternImpl(null).size());
	}
}
