/*
 * Presents a flat simple value as a rows-by-columns array. The constructor keeps the value and
 * reads the two dimensions, and each typed getter returns the flat value's whole array of that
 * type, leaving the row-after-row indexing to the caller.
 */
package cern.japc.spi.value.simple;

import cern.japc.Array2D;
import cern.japc.EnumItem;
import cern.japc.EnumItemSet;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueType;

/**
 * A 2D array backed by a flat array value, row after row.
 */
public class Array2DImpl implements Array2D {

    private static final long serialVersionUID = 1L;

    private final SimpleParameterValue flatValue;
    private final int rowCount;
    private final int columnCount;

    /**
     * @param flatValue the elements, row after row
     * @param dimensions {rows, columns}
     */
    public Array2DImpl(SimpleParameterValue flatValue, int[] dimensions) {
        this.flatValue = flatValue;
        // dimensions must hold at least two entries, rows first and columns second. With 2 rows
        // and 3 columns, row 1 column 2 sits at flat index 1*3+2 = 5.
        this.rowCount = dimensions[0];
        this.columnCount = dimensions[1];
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public ValueType getInternalComponentType() {
        // Taken from the flat value's type, not from any 2D type.
        return flatValue.getValueType().getComponentType();
    }

    @Override
    public boolean[] getBooleans() {
        // Each getter converts through the flat value, so asking for a type other than its
        // component type gives that value's conversion result.
        return flatValue.getBooleans();
    }

    @Override
    public byte[] getBytes() {
        return flatValue.getBytes();
    }

    @Override
    public short[] getShorts() {
        return flatValue.getShorts();
    }

    @Override
    public int[] getInts() {
        return flatValue.getInts();
    }

    @Override
    public long[] getLongs() {
        return flatValue.getLongs();
    }

    @Override
    public float[] getFloats() {
        return flatValue.getFloats();
    }

    @Override
    public double[] getDoubles() {
        return flatValue.getDoubles();
    }

    @Override
    public String[] getStrings() {
        return flatValue.getStrings();
    }

    @Override
    public EnumItem[] getEnumItems() {
        return flatValue.getEnumItems();
    }

    @Override
    public EnumItemSet[] getEnumItemSets() {
        return flatValue.getEnumItemSets();
    }
}
