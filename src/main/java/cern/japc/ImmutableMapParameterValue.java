package cern.japc;

/**
 * Parameter value interface for parameter values that are composed of
 * several members (i.e. simple value objects). These simple value objects
 * can either be immutable or mutable.
 *
 */
public interface ImmutableMapParameterValue extends ParameterValue {

    /**
     * Returns the number of members contained in this map parameter value.
     *
     * @return the number of members in this map parameter value.
     */
    int size();

    /**
     * Gets all the member names of the map parameter value. These member
     * names can be used to get the simple value objects corresponding to
     * these members.
     *
     * @return the member names of the map parameter value.
     */
    String[] getNames();

    /**
     * Gets an immutable simple value object corresponding to the given
     * member name. The immutable characteristic of the returned value is
     * an assurance that no one will change it (i.e. protection for the receiver).
     *
     * @param name the name of a member of the map parameter value.
     * @return a simple (immutable) object corresponding to the given member (map
     *         parameter value element).
     */
    SimpleParameterValue get(String name);

    // ----------------------------------------------
    // Read only access from names to simple values:
    // ----------------------------------------------
    int getLength(String name);

    /**
     * Unit of the member with the given name, as a string.
     */
    String getUnit(String name);

    /**
     * Lower and upper limits of the named member. They are returned as doubles even for
     * integer-typed members.
     */
    double getMinValue(String name);

    double getMaxValue(String name);

    /**
     * Type of the named member. The typed getters below are meant to be used with the one matching
     * this type, as stated for getObject.
     */
    ValueType getValueType(String name);

    /**
     * Scalar getters by member name. Each reads the member whose name is given and returns it as
     * the named Java type.
     */
    boolean getBoolean(String name);

    byte getByte(String name);

    double getDouble(String name);

    float getFloat(String name);

    int getInt(String name);

    long getLong(String name);

    short getShort(String name);

    String getString(String name);

    /**
     * Enum items, enum item sets and discrete functions have only this single-value form here,
     * with no indexed or array variant.
     */
    EnumItem getEnumItem(String name);

    EnumItemSet getEnumItemSet(String name);

    DiscreteFunction getDiscreteFunction(String name);

    DiscreteFunctionList getDiscreteFunctionList(String name);

    /**
     * Indexed getters read one element of an array member. This follows the get(name).getX(index)
     * equivalence documented for getObject(String, int).
     */
    boolean getBoolean(String name, int i);

    byte getByte(String name, int i);

    double getDouble(String name, int i);

    float getFloat(String name, int i);

    int getInt(String name, int i);

    long getLong(String name, int i);

    short getShort(String name, int i);

    String getString(String name, int i);

    /**
     * Whole-array getters for one-dimensional array members, one per primitive type plus strings.
     */
    boolean[] getBooleans(String name);

    byte[] getBytes(String name);

    double[] getDoubles(String name);

    float[] getFloats(String name);

    int[] getInts(String name);

    long[] getLongs(String name);

    short[] getShorts(String name);

    /**
     * The 2D-specific accessors follow. They report row and column counts separately instead of a
     * single length.
     */
    String[] getStrings(String name);

    // -------------------
    // 2D array methods:
    // -------------------

    /**
     * Gets the row count of the 2D-array identified by the given name.
     *
     * @param name the name identifying the requested 2D-array.
     * @return the row count of the requested 2D-array.
     * @throws UnsupportedOperationException if the simple value identified by
     *                                       the given name is not a 2D-array value; see {@link ValueType}.
     */
    int getRowCount(String name);

    /***
     * Gets the column count of the 2D-array identified by the given name.
     * @param name the name identifying the requested 2D-array.
     * @return the column count of the requested 2D-array.
     * @throws UnsupportedOperationException if the simple value identified by
     *         the given name is not a 2D-array value; see {@link ValueType}.
     */
    int getColumnCount(String name);

    /**
     * Gets all values of the 2D-array identified by the given name.
     *
     * @param name the name identifying the requested 2D array.
     * @return the internal, immutable representation of the 2D-array, to be use
     * with extra care.
     * @throws UnsupportedOperationException if the simple value identified by
     *                                       the given name is not a 2D-array value; see {@link ValueType}.
     */
    Array2D getArray2D(String name);

    /**
     * Gets boolean values of the 2D array identified by the given name.
     *
     * @param name        the name of the 2D-array.
     * @param rowIndex    the row index of the requested data.
     * @param columnIndex the column index of the requested data.
     * @return boolean values of the requested 2D-array.
     */
    boolean[] getBooleans(String name, int rowIndex, int columnIndex);

    /**
     * Gets byte values of the 2D array identified by the given name.
     *
     * @param name        the name of the 2D-array.
     * @param rowIndex    the row index of the requested data.
     * @param columnIndex the column index of the requested data.
     * @return byte values of the requested 2D-array.
     */
    byte[] getBytes(String name, int rowIndex, int columnIndex);

    /**
     * Gets double values of the 2D array identified by the given name.
     *
     * @param name        the name of the 2D-array.
     * @param rowIndex    the row index of the requested data.
     * @param columnIndex the column index of the requested data.
     * @return double values of the requested 2D-array.
     */
    double[] getDoubles(String name, int rowIndex, int columnIndex);

    /**
     * Gets float values of the 2D array identified by the given name.
     *
     * @param name        the name of the 2D-array.
     * @param rowIndex    the row index of the requested data.
     * @param columnIndex the column index of the requested data.
     * @return float values of the requested 2D-array.
     */
    float[] getFloats(String name, int rowIndex, int columnIndex);

    /**
     * Gets int values of the 2D array identified by the given name.
     *
     * @param name        the name of the 2D-array.
     * @param rowIndex    the row index of the requested data.
     * @param columnIndex the column index of the requested data.
     * @return int values of the requested 2D-array.
     */
    int[] getInts(String name, int rowIndex, int columnIndex);

    /**
     * Gets long values of the 2D array identified by the given name.
     *
     * @param name        the name of the 2D-array.
     * @param rowIndex    the row index of the requested data.
     * @param columnIndex the column index of the requested data.
     * @return long values of the requested 2D-array.
     */
    long[] getLongs(String name, int rowIndex, int columnIndex);

    /**
     * Gets short values of the 2D array identified by the given name.
     *
     * @param name        the name of the 2D-array.
     * @param rowIndex    the row index of the requested data.
     * @param columnIndex the column index of the requested data.
     * @return short values of the requested 2D-array.
     */
    short[] getShorts(String name, int rowIndex, int columnIndex);

    /**
     * Gets string values of the 2D array identified by the given name.
     *
     * @param name        the name of the 2D-array.
     * @param rowIndex    the row index of the requested data.
     * @param columnIndex the column index of the requested data.
     * @return string values of the requested 2D-array.
     */
    String[] getStrings(String name, int rowIndex, int columnIndex);

    /**
     * Gets a raw object corresponding to the given name. The returned value
     * can be any of the simple arrays defined in {@link SimpleParameterValue}.
     * The method corresponding to the internal type must be used.
     * @param name the name of the requested raw object.
     * @return a raw object corresponding to the given member name.
     */
    Object getObject(String name);

    /**
     * Gets the element of a subvalue of this map parameter value. This
     * method is to be used when the subvalue is a simple array value in order
     * to get the value of the element of the respective array at the specified
     * index. It is equivalent to doing {@code get(name).getX(index)} (where
     * {@code X} is the type name).
     * @param name the name of the sub value.
     * @param index the index of the element in the subvalue.
     * @return the element of the subvalue at the given index.
     */
    Object getObject(String name, int index);
}
