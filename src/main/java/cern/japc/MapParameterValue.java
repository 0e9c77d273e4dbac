package cern.japc;

/**
 * Parameter value interface for parameter values that are composed of
 * several members (i.e. simple value objects). These simple value objects
 * can either be immutable or mutable.
 *
 */
public interface MapParameterValue extends ImmutableMapParameterValue {

    /**
     * Associates the given simple value with the member name it belongs to.
     * @param name the name of the member.
     * @param value a simple value corresponding to the named member.
     */
    void put(String name, SimpleParameterValue value);

    /**
     * Removes the specified element of the map parameter value.
     * @param name the name of the element to be removed.
     * @return the simple value object previously associated to the removed element.
     */
    SimpleParameterValue remove(String name);

    // ---------------------------------------------------
    // Write access via names to internal simple values:
    // ---------------------------------------------------
    void setBoolean(String name, boolean value);

    /**
     * By-name setters, the write counterparts of the scalar getters in ImmutableMapParameterValue.
     * Each writes the member with the given name.
     */
    void setByte(String name, byte value);

    void setDouble(String name, double value);

    void setFloat(String name, float value);

    void setInt(String name, int value);

    void setLong(String name, long value);

    void setShort(String name, short value);

    void setString(String name, String value);

    /**
     * Enum items, enum item sets and discrete functions have only this single-value setter, with
     * no indexed or array form.
     */
    void setEnumItem(String name, EnumItem value);

    void setEnumItemSet(String name, EnumItemSet value);

    void setDiscreteFunction(String name, DiscreteFunction value);

    void setDiscreteFunctionList(String name, DiscreteFunctionList value);

    /**
     * Whole-array setters for one-dimensional members. The 2D forms below also take dimensions as
     * {rowCount, colCount}.
     */
    void setBooleans(String name, boolean[] values);

    void setBytes(String name, byte[] values);

    void setDoubles(String name, double[] values);

    void setFloats(String name, float[] values);

    void setInts(String name, int[] values);

    void setLongs(String name, long[] values);

    void setShorts(String name, short[] values);

    /**
     * String arrays take the same route as the primitive arrays above.
     */
    void setStrings(String name, String[] values);

    // ----------------------
    // 2D array methods:
    // ----------------------

    /**
     * Sets the array value of the member corresponding to the given name.
     *
     * @param name the name of the member.
     * @param values array of boolean values to be set.
     * @param dimensions array of integers [rowCount, colCount].
     */
    void setBooleans2D(String name, boolean[] values, int[] dimensions);

    /**
     * Sets the array value of the member corresponding to the given name.
     *
     * @param name the name of the member.
     * @param values array of byte values to be set.
     * @param dimensions array of integers [rowCount, colCount].
     */
    void setBytes2D(String name, byte[] values, int[] dimensions);

    /**
     * Sets the array value of the member corresponding to the given name.
     *
     * @param name the name of the member.
     * @param values array of double values to be set.
     * @param dimensions array of integers [rowCount, colCount].
     */
    void setDoubles2D(String name, double[] values, int[] dimensions);

    /**
     * Sets the array value of the member corresponding to the given name.
     *
     * @param name the name of the member.
     * @param values array of float values to be set.
     * @param dimensions array of integers [rowCount, colCount].
     */
    void setFloats2D(String name, float[] values, int[] dimensions);

    /**
     * Sets the array value of the member corresponding to the given name.
     *
     * @param name the name of the member.
     * @param values array of int values to be set.
     * @param dimensions array of integers [rowCount, colCount].
     */
    void setInts2D(String name, int[] values, int[] dimensions);

    /**
     * Sets the array value of the member corresponding to the given name.
     *
     * @param name the name of the member.
     * @param values array of long values to be set.
     * @param dimensions array of integers [rowCount, colCount].
     */
    void setLongs2D(String name, long[] values, int[] dimensions);

    /**
     * Sets the array value of the member corresponding to the given name.
     *
     * @param name the name of the member.
     * @param values array of short values to be set.
     * @param dimensions array of integers [rowCount, colCount].
     */
    void setShorts2D(String name, short[] values, int[] dimensions);

    /**
     * Sets the array value of the member corresponding to the given name.
     *
     * @param name the name of the member.
     * @param values array of String values to be set.
     * @param dimensions array of integers [rowCount, colCount].
     */
    void setStrings2D(String name, String[] values, int[] dimensions);

    /**
     * Sets the element of a subvalue of this map parameter value. This
     * method is to be used when the subvalue is a simple array value in order
     * to set the value of the element of the respective array at the specified
     * index. It is equivalent to doing {@code get(name).setX(index, value)} (where
     * {@code X} is the type name).
     * @param name the name of the sub value.
     * @param index the index of the element in the subvalue.
     * @param value the value to be used.
     */
    void setBoolean(String name, int index, boolean value);

    /**
     * Same contract as setBoolean(String, int, boolean): equivalent to get(name).setX(index,
     * value) for the matching type.
     */
    void setByte(String name, int index, byte value);

    void setDouble(String name, int index, double value);

    void setFloat(String name, int index, float value);

    /**
     * The index addresses a single element of the named array member.
     */
    void setInt(String name, int index, int value);

    void setLong(String name, int index, long value);

    void setShort(String name, int index, short value);

    /**
     * Setters for enum items and sets have no indexed form here.
     */
    void setString(String name, int index, String value);

    /**
     * Populates the simple value of the member corresponding to the given name
     * with the given object. The real type of the simple value is determined based
     * on the actual type of the given object on the assumption that the given object
     * is of a supported base type.
     * @param name the name of the member that gets populated with the given object.
     * @param object the object getting stored into the member with the given name.
     * @see SimpleParameterValue#setObject(Object)
     */
    void setObject(String name, Object object);

    /**
     * Populates the 2D-array of the member corresponding to the given name
     * with the given values (object). The real type of the member 2D 
     * simple value is determined based on the actual type of the given 
     * values object on the assumption that the given values object 
     * is of a supported base type array (e.g. {@code Boolean[]}, {@code Short[][]},  
     * {@code Number[]}, etc.).<p>
     * @param name the name of the member containing the 2D array.
     * @param values the object containing the new values.
     * @param dimensions the dimensions of the 2D array.
     */
    void setObjects2D(String name, Object values, int[] dimensions);

    /**
     * Returns a mutable representation of {@code this} map parameter value.
     * @return a mutable representation of the original parameter value object.
     */
    @Override
    MapParameterValue makeMutable();
}
