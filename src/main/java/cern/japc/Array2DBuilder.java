/*
 * Builds an immutable 2D array value of one element type. The constructor allocates a flat,
 * default-filled array of rows times columns inside a simple value of the requested 2D type. The
 * typed setters each write one cell, located by row and column through a row-major index, and
 * return the builder for chaining. build() freezes the underlying value and wraps it together with
 * the dimensions.
 */
package cern.japc;

import cern.accsoft.commons.util.Assert;
import cern.japc.spi.value.simple.AbstractSimpleValue;
import cern.japc.spi.value.simple.Array2DImpl;

/**
 * Builder pattern for creation of {@link Array2D} instances.
 *
 */
public class Array2DBuilder {

    /**
     * Holds every cell in one flat array; build() hands this same object to the returned Array2D
     * rather than copying it.
     */
    private final SimpleParameterValue spv;
    /**
     * Index 0 is the row count and index 1 the column count; the same array reference is kept and
     * passed to the result.
     */
    private final int[] dimensions;

    public Array2DBuilder(ValueType valueType, int[] dimensions) {
        // Must run before createEmptyValue, which reads dimensions[0] and dimensions[1].
        Assert.isTrue(dimensions.length == 2, "Wrong dimensions information about 2d-array: int[2] is expected");

        // Fails here with IllegalArgumentException for any value type that is not one of the
        // listed 2D types, so no builder is created for it.
        this.spv = createEmptyValue(valueType, dimensions);
        this.dimensions = dimensions;
    }

    /**
     * Every setter validates both indices through calculateIndex before writing, so an
     * out-of-range cell fails the assertion and nothing is written.
     */
    public Array2DBuilder setBoolean(boolean value, int rowIndex, int columnIndex) {
        spv.setBoolean(calculateIndex(rowIndex, columnIndex), value);
        return this;
    }

    public Array2DBuilder setByte(byte value, int rowIndex, int columnIndex) {
        spv.setByte(calculateIndex(rowIndex, columnIndex), value);
        return this;
    }

    public Array2DBuilder setDouble(double value, int rowIndex, int columnIndex) {
        spv.setDouble(calculateIndex(rowIndex, columnIndex), value);
        return this;
    }

    public Array2DBuilder setFloat(float value, int rowIndex, int columnIndex) {
        spv.setFloat(calculateIndex(rowIndex, columnIndex), value);
        return this;
    }

    public Array2DBuilder setInt(int value, int rowIndex, int columnIndex) {
        spv.setInt(calculateIndex(rowIndex, columnIndex), value);
        return this;
    }

    public Array2DBuilder setLong(long value, int rowIndex, int columnIndex) {
        spv.setLong(calculateIndex(rowIndex, columnIndex), value);
        return this;
    }

    public Array2DBuilder setShort(short value, int rowIndex, int columnIndex) {
        spv.setShort(calculateIndex(rowIndex, columnIndex), value);
        return this;
    }

    public Array2DBuilder setString(String value, int rowIndex, int columnIndex) {
        spv.setString(calculateIndex(rowIndex, columnIndex), value);
        return this;
    }

    public Array2DBuilder setEnumItem(EnumItem value, int rowIndex, int columnIndex) {
        spv.setEnumItem(calculateIndex(rowIndex, columnIndex), value);
        return this;
    }

    public Array2DBuilder setEnumItemSet(EnumItemSet value, int rowIndex, int columnIndex) {
        spv.setEnumItemSet(calculateIndex(rowIndex, columnIndex), value);
        return this;
    }

    public Array2D build() {
        // Freezing comes before wrapping, so the value shared with the Array2D is already
        // immutable when it is returned.
        spv.makeImmutable();
        return new Array2DImpl(spv, dimensions);
    }

    // ---------------------
    // Utility methods:
    // ---------------------

    private static SimpleParameterValue createEmptyValue(ValueType valueType, int[] dimensions) {
        SimpleParameterValue spv = AbstractSimpleValue.newSimpleValue(valueType);

        // For dimensions {3, 4} this gives 12 cells; a negative product makes the array allocation
        // below throw NegativeArraySizeException.
        int arraySize = dimensions[0] * dimensions[1];
        // Each branch allocates a default-filled array: false or 0 for primitive elements, null
        // for strings, enum items and enum item sets.
        if (valueType == ValueType.BOOLEAN_ARRAY_2D) {
            spv.setBooleans2D(new boolean[arraySize], dimensions);
        } else if (valueType == ValueType.BYTE_ARRAY_2D) {
            spv.setBytes2D(new byte[arraySize], dimensions);
        } else if (valueType == ValueType.DOUBLE_ARRAY_2D) {
            spv.setDoubles2D(new double[arraySize], dimensions);
        } else if (valueType == ValueType.FLOAT_ARRAY_2D) {
            spv.setFloats2D(new float[arraySize], dimensions);
        } else if (valueType == ValueType.INT_ARRAY_2D) {
            spv.setInts2D(new int[arraySize], dimensions);
        } else if (valueType == ValueType.LONG_ARRAY_2D) {
            spv.setLongs2D(new long[arraySize], dimensions);
        } else if (valueType == ValueType.SHORT_ARRAY_2D) {
            spv.setShorts2D(new short[arraySize], dimensions);
        } else if (valueType == ValueType.STRING_ARRAY_2D) {
            spv.setStrings2D(new String[arraySize], dimensions);
        } else if (valueType == ValueType.ENUM_ARRAY_2D) {
            spv.setEnumItems2D(new EnumItem[arraySize], dimensions);
        } else if (valueType == ValueType.ENUM_SET_ARRAY_2D) {
            spv.setEnumItemSets2D(new EnumItemSet[arraySize], dimensions);
        } else {
            // Reached for scalar, 1D and any other non-2D value types.
            throw new IllegalArgumentException("Can't build a 2d-array of type " + valueType);
        }
        return spv;
    }

    private int calculateIndex(int rowIndex, int columnIndex) {
        // Both bounds of each index are asserted here.
        Assert.isTrue(rowIndex >= 0 && rowIndex < dimensions[0],
                "The row index requested (" + rowIndex + ") is out of range ([0;" + (dimensions[0] - 1) + "])");
        Assert.isTrue(columnIndex >= 0 && columnIndex < dimensions[1],
                "The column index requested (" + columnIndex + ") is out of range ([0;" + (dimensions[1] - 1) + "])");
        // Row-major layout: with dimensions {3, 4}, row 2 and column 1 map to 2 * 4 + 1 = 9.
        return rowIndex * dimensions[1] + columnIndex;
    }
}
