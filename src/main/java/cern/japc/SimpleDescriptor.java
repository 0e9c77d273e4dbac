package cern.japc;

/**
 * Represents the descriptor of a simple parameter value. Typically simple
 * descriptor objects are returned from {@link ParameterDescriptor} instances that
 * have a single parameter value dimensionality (see {@link ParameterDescriptor#isSimpleParameter()}).
 * However, in some cases also map descriptors (members of map parameter values) can be
 * represented by simple value descriptors.
 *
 */
public interface SimpleDescriptor extends MapDescriptor {

    /** The default format pattern for decimal numbers. */
    String DEFAULT_DECIMAL_FORMAT = "######0.00";

    /** The default format pattern for integer numbers. */
    String DEFAULT_FORMAT = "#########0";

    /** The prefix used for formating dates embedded in a string. */
    String DATE_FORMAT_PREFIX = "@";

    /**
     * Prefix that indicates that a number should be parsed as a hexadecimal number.
     */
    String HEXADECIMAL_FORMAT_PREFIX = "0x";

    /**
     * Gets the type of this parameter value.
     * @return the parameter value type.
     */
    ValueType getValueType();

    /**
     * Gets the unit corresponding to the value the descriptor is describing. If
     * the descriptor contains a member descriptor then the unit is the one corresponding
     * to the member.
     * @return the unit of the described parameter value.
     */
    String getUnit();

    /**
     * Gets the title to be used to display the parameter value described
     * by this descriptor.
     * @return the title of the parameter value.
     */
    String getTitle();

    /**
     * Gets the description of the parameter value. If this descriptor is a map
     * descriptor this description is appended with a dot ('.') and the
     * description of the value the member is describing.
     * @return the description of the parameter value.
     */
    String getDescription();

    /**
     * Gets the minimum value allowed by the parameter value.
     * @return the minimum possible parameter value.
     */
    double getMinValue();

    /**
     * Gets the maximum value allowed by the parameter value.
     * @return the maximum possible parameter value.
     */
    double getMaxValue();

    /**
     * Tells if this parameter is cycle dependent.
     * @return true if this parameter is cycle dependent, otherwise false.
     */
    @Deprecated
    boolean isCycleDependent();

    /**
     * Tells if this parameter can have filters applied on it.
     * @return true if the parameter can be filtered, otherwise false.
     */
    boolean isFilterable();

    /**
     * Tells if the described parameter can only have a set of values or also possible
     * values in between those values.
     * @return true if this parameter can only take discrete values, otherwise false.
     */
    boolean isDiscrete();

    /**
     * Tells if the described parameter can be saved in the history.
     * @return true if this parameter is saveable in history.
     */
    boolean isSaveable();

    /**
     * The length of the corresponding parameter value if it is an array
     * or has members that are arrays. In case, a member has no length information
     * -1 is returned.
     * @return the length of the described parameter value.
     */
    int getLength();

    /**
     * Returns the row count of the described 2D-array.
     *
     * @return the row count of the described 2D-array if this descriptor
     * describes a 2D-array value or -1 if this descriptor describes any other 
     * type of value (simple or composite).
     */
    int getRowCount();

    /**
     * Returns the column count of the described 2D-array.
     *
     * @return the column count of the described 2D-array if this descriptor
     * describes a 2D-array value or -1 if this descriptor describes any other 
     * type of value (simple or composite).
     */
    int getColumnCount();

    /**
     * Gets the decimal format that is used to display the parameter value.
     * @return the number format pattern to be used to parse/format parameter
     *         values.
     */
    String getFormatPattern();

    /**
     * Gets the bit pattern value, which is a translation table that gives a meaning (a String) to each
     * bit. If the value has no BitPattern object defined, a null is returned.
     * 
     * @return the bit pattern for this value or null if undefined.
     */
    BitPattern getBitPattern();

    /**
     * Returns a comma separated string with a list of parameter names representing 
     * part of this parameter value or any other parameter names that are associated 
     * to this parameter value.
     * 
     * @return a String with a list of comma separated parameter names or null if 
     *         there is no associated property defined.
     * @deprecated Use 
     *             {@link #getExtraCharacteristic(String) getExtraCharacteristic("AssociatedProperty")} instead.
     */
    @Deprecated
    String getAssociatedProperty();

    /**
     * Returns the names of the extra characteristics available for this descriptor that are not supported by default
     * by the SimpleDescriptor interface.
     * 
     * @return the names of the extra characteristics connected with this descriptor. This may be empty but not
     *         {@code null}.
     */
    String[] getExtraCharacteristicNames();

    /**
     * Return the value of the extra characteristic of the given name connected with the described parameter value.
     * 
     * @param characteristicName the name of the characteristic to be returned.
     * @return the characteristic value or {@code null} if it does not exist (i.e. its name is not listed by the
     *         {@link #getExtraCharacteristicNames()} method).
     */
    String getExtraCharacteristic(String characteristicName);

    /**
     * Returns the corresponding enumeration type for an enum property if this parameter is an enumerated one. Null is
     * returned for any other property type. The enum types returned by this method can be used to parse and format
     * enumeration parameter properties taking full advantage of the enum type hierarchy.
     * 
     * @return the enumeration type describing an enumerated parameter values or null if the parameter values that is
     *         not enumerated.
     */
    EnumType getEnumType();

    /**
     * Gets the standard meaning of the discrete value passed as an argument. This might be useful in some specific
     * circumstances (e.g. error handling). In any other case this method should return UNDEFINED.
     * <p>
     * For the meaning of standard values see {@link SimpleValueStandardMeaning}.
     * <p>
     * Please, note that in order to get the meaning of the standard values the standard meaning dictionary has to be
     * provided (see
     * {@link cern.japc.spi.value.AbstractParameterValueFactory#setStandardMeaningDictionary(StandardMeaningDictionary)}
     * ). Otherwise, SimpleValueStandardMeaning.UNDEFINED is always returned as the meaning.
     * 
     * @param value Argument of which the method returns the meaning if that argument is a discrete value
     * @return Standard value meaning of the discrete value passed as an argument or
     *         SimpleValueStandardMeaning.UNDEFINED if the value is not discrete
     * @see SimpleValueStandardMeaning
     * @see StandardMeaningDictionary
     */
    SimpleValueStandardMeaning getStandardMeaning(Object value);

    /**
     * Returns true if the parameter whose descriptor this is, can be set to a given value. I.e. if the OPERATION role
     * is configured for this parameter and this for the passed value.
     * <p>
     * If any of these checks fails, an exception is thrown with appropriate error message. This parameter is pointless
     * for simple or map parameter descriptors, which do not represent complex device properties. In those cases, this
     * method returns <code>true</code>.
     * 
     * @param value Argument of which it is checked if it can be set to the parameter of which this is a descriptor
     * @see ComplexDevicePropertyRole
     */
    boolean isSettable(Object value);

}
