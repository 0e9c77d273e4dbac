package cern.japc;

import java.io.Serializable;

/**
 * A 2-D array; the getters return the elements flat, row after row.
 */
public interface Array2D extends Serializable {

    int getRowCount();

    int getColumnCount();

    ValueType getInternalComponentType();

    boolean[] getBooleans();

    byte[] getBytes();

    short[] getShorts();

    int[] getInts();

    long[] getLongs();

    float[] getFloats();

    double[] getDoubles();

    String[] getStrings();

    EnumItem[] getEnumItems();

    EnumItemSet[] getEnumItemSets();
}
