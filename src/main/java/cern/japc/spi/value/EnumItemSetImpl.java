package cern.japc.spi.value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import cern.japc.EnumItem;
import cern.japc.EnumItemSet;
import cern.japc.EnumType;

/**
 * A set of items of one enum type, held as the bit mask of their codes.
 */
public class EnumItemSetImpl implements EnumItemSet {
	private static final long serialVersionUID = 1L;

	private final EnumType enumType;
	private final long bits;
	private final List<EnumItem> items;

	/**
	 * Builds the set of the items of the given type whose codes are set in the bit mask.
	 * @throws IllegalArgumentException if a set bit belongs to no item of the type
	 */
	public EnumItemSetImpl(EnumType enumType, long bits) {
		List<EnumItem> found = new ArrayList<EnumItem>();
		long covered = 0;
		for (EnumItem item : enumType.values()) {
			long code = item.getCode();
			if (code != 0 && (bits & code) == code) {
				found.add(item);
				covered |= code;
			}
		}
		if (covered != bits) {
			throw new IllegalArgumentException("The bits 0x" + Long.toHexString(bits & ~covered)
					+ " belong to no item of the enum type " + enumType);
		}
		this.enumType = enumType;
		this.bits = bits;
		this.items = Collections.unmodifiableList(found);
	}

	public EnumType getEnumType() {
		return enumType;
	}

	public long asLong() {
		return bits;
	}

	public Iterator<EnumItem> iterator() {
		return items.iterator();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof EnumItemSet)) {
			return false;
		}
		EnumItemSet other = (EnumItemSet) obj;
		return bits == other.asLong() && enumType.equals(other.getEnumType());
	}

	@Override
	public int hashCode() {
		return 31 * enumType.hashCode() + Long.hashCode(bits);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (EnumItem item : items) {
			if (sb.length() > 1) {
				sb.append(", ");
			}
			sb.append(item.getString());
		}
		return sb.append('}').toString();
	}
}
