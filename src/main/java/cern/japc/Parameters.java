package cern.japc;

import java.util.Vector;

/**
 * Utility class for the manipulation of parameter names (strings), 
 * containing a device name, a property name and a field name.<p>
 * These strings follow the pattern:
 * <pre><b>[deviceName]/[propertyName][#fieldName]</b></pre>
 * <p>All methods to create, decompose and test parameter names are included here.
 * <p><b>Illustration</b>:<p>
 * <pre>
 *                 ,----------------deviceName
 *               ,-------------------------------fieldName
 *          __________________      ____        ____
 *         /      (separator)\    /(sep.)\    /(sep.)\
 *        .-----------------./.../   .   \../   .   \
 *        |                /       /   \         /   \
 *        |dsn2/MOD1/CTRL#ON     |ab/PO#V.0   |db/DS
 * </pre>
 *
 */
public class Parameters {

    /**
     * Letters, digits and the characters # . / _ + - only, with no spaces. Used only by the strict
     * check in isParameterName.
     */
    private static final String PARAMETER_NAME_ALLOWED_CHARS_REGEX = "[a-zA-Z0-9#./_\\+-]+";
    private static final char DEVICE_PROPERTY_NAME_SEPARATOR = '/';
    private static final char PROPERTY_NAME_FIELD_SEPARATOR = '#';

    /**
     * Disabled constructor.
     */
    private Parameters() {
        super();
    }

    /**
     * Gets the character used as separator between the device name and
     * the property name of a parameter name.
     * @return the device-property separator character.
     */
    public static char getDevicePropertyNameSeparator() {
        return DEVICE_PROPERTY_NAME_SEPARATOR;
    }

    /**
     * Gets the character used as separator between the property name and
     * the property field name of a parameter name.
     * @return the property-field separator character.
     */
    public static char getPropertyFieldSeparator() {
        return PROPERTY_NAME_FIELD_SEPARATOR;
    }

    // ---------------------------------------------------------------------------
    // Builder methods:
    // ---------------------------------------------------------------------------

    /**
     * Builds a full parameter name from the given device name and property name.
     * @param deviceName the name of the device the property belongs to.
     * @param propertyName the name of the property of the device.
     * @return a concatenation of the device name and property name separated by
     *         a special character.
     */
    public static String buildParameterName(String deviceName, String propertyName) {
        // Both parts are trimmed, so (" dev ", "PROP ") gives "dev/PROP". A null part throws
        // NullPointerException from trim.
        return new StringBuilder(
                deviceName.trim()).append(DEVICE_PROPERTY_NAME_SEPARATOR).append(propertyName.trim()).toString();
    }

    /**
     * Builds a full parameter name from the given device name, property name, and field name.
     * @param deviceName the device name.
     * @param propertyName the device property name.
     * @param field the property field name.
     * @return a full parameter name + property field name.
     */
    public static String buildParameterName(String deviceName, String propertyName, String field) {
        // A null or empty field gives the two-part name. A blank field such as " " is not caught
        // and gives "dev/PROP#".
        if (field == null || field.equals("")) {
            return buildParameterName(deviceName, propertyName);
        } else {
            return new StringBuilder(
                    deviceName.trim()).append(DEVICE_PROPERTY_NAME_SEPARATOR).append(propertyName.trim()).append(
                    PROPERTY_NAME_FIELD_SEPARATOR).append(field.trim()).toString();
        }
    }

    // ---------------------------------------------------------------------------------
    // Methods to test a parameter name and extract device name, property name, etc.:
    // ---------------------------------------------------------------------------------

    /**
     * Extracts the device name of the given parameter name.
     * @param parameterName the parameter name containing the device name
     *                      to be extracted.
     * @return the device name of the given parameter name, depending on the given
     *         parameter name the return string might be empty.
     */
    public static String extractDeviceName(String parameterName) {
        if (parameterName == null) {
            return "";
        }
        // The last '/' is used, so device names that contain '/' stay whole: "dsn2/MOD1/CTRL#ON"
        // gives "dsn2/MOD1".
        int n = parameterName.lastIndexOf(DEVICE_PROPERTY_NAME_SEPARATOR);
        if (n == -1) {
            // With no separator, the whole string counts as the device name, while
            // extractPropertyName returns "" for it.
            return parameterName;
        } else if (n == 0) {
            return "";
        } else {
            return parameterName.substring(0, n);
        }
    }

    /**
     * Extracts the property name of the given parameter name.
     * @param parameterName the parameter name containing the property name to
     *                      be extracted.
     * @return the property name of the parameter name, depending on the
     *         parameter name the returned string can be empty.
     */
    public static String extractPropertyName(String parameterName) {
        if (parameterName == null) {
            return "";
        }
        int n = parameterName.lastIndexOf(DEVICE_PROPERTY_NAME_SEPARATOR);
        if (n == -1) {
            return "";
        }
        n++;
        if (n == parameterName.length()) {
            return "";
        }
        // A '#' counts only when it comes after the last '/': "ab/PO#V.0" gives "PO".
        int m = parameterName.lastIndexOf(PROPERTY_NAME_FIELD_SEPARATOR);
        if (m != -1 && m >= n) {
            return parameterName.substring(n, m);
        } else {
            return parameterName.substring(n);
        }
    }

    /**
     * Extracts the full property name of the given parameter name. That is, with
     * field name if there is one.
     * @param parameterName the parameter name containing the full property
     *                      name to be extracted.
     * @return the full property name of the parameter name, depending on the
     *         parameter name the returned string can be empty.
     */
    public static String extractFullPropertyName(String parameterName) {
        if (parameterName == null) {
            return "";
        }
        int n = parameterName.lastIndexOf(DEVICE_PROPERTY_NAME_SEPARATOR);
        if (n == -1) {
            return "";
        }
        n++;
        if (n == parameterName.length()) {
            return "";
        }
        // Field included: "ab/PO#V.0" gives "PO#V.0", and "ab/" gives "".
        return parameterName.substring(n);
    }

    /**
     * Extracts the field name of the given parameter name. If no field is
     * defined for this parameter name an empty string is returned.
     * @param parameterName the name containing the field information.
     * @return the field (sub-property) name of the parameter name or an empty
     *         string if none defined.
     */
    public static String extractPropertyField(String parameterName) {
        if (parameterName == null) {
            return "";
        }
        int n = parameterName.lastIndexOf(DEVICE_PROPERTY_NAME_SEPARATOR);
        int m = parameterName.lastIndexOf(PROPERTY_NAME_FIELD_SEPARATOR);
        // With no '/' at all, n is -1, so any '#' counts: "PO#V" gives "V".
        if (m != -1 && m > n) {
            m++;
            // A trailing '#' means an empty field, so "ab/PO#" gives "".
            if (m == parameterName.length()) {
                return "";
            }
            return parameterName.substring(m);
        } else {
            return "";
        }
    }

    /**
     * Extracts the parameter name contained in the parameter name. If no field
     * information (property field) is contained in the given name, the given name
     * is directly returned.
     * @param parameterName the long parameter name from which to extract the
     *                      parameter name information.
     * @return the parameter name contained in the given long name.
     */
    public static String extractParameterName(String parameterName) {
        if (parameterName == null) {
            return "";
        }
        int n = parameterName.lastIndexOf(DEVICE_PROPERTY_NAME_SEPARATOR);
        int m = parameterName.lastIndexOf(PROPERTY_NAME_FIELD_SEPARATOR);
        if (m != -1 && m > n) {
            // "ab/PO#V.0" gives "ab/PO". A name whose last '#' comes before its last '/' is
            // returned unchanged.
            return parameterName.substring(0, m);
        } else {
            return parameterName;
        }
    }

    /**
     * Extracts the parameter name contained in each parameter of a list of mixed
     * parameter/property field names. The mapParameterNames array can typically contain also 
     * member names (i.e. full names with a property field name: 
     * {@code parmeterName#fieldName}).<p>
     * This method allows to get all different parameter names involved in a mixed
     * list of parameter names. For example, if the given {@code mapParameterNames} is equal to 
     * {["name1#v0", "name1#v1", "name2#v0", "name2#v1"]}, the returned array of parameter 
     * names is {["name1", "name2"]}.<p>
     * Also if the parameter names are not consecutive in the given array: 
     * {["name1#v0", "name1#v1", "name2#v0", "name2#v1", "name1#v4"]} (notice the 5th element 
     * containing also name1), the returned array will be {["name1", "name2", "name1"]}.
     *
     * @param mapParameterNames an array of parameter names (these names can contain also a field name).
     * @return an array containing the parameter name for which each element of
     *         the given array is referring to.
     */
    public static String[] extractParameterNames(String[] mapParameterNames) {
        Vector<String> parameterNamesVector = new Vector<String>();
        for (int i = 0; i < mapParameterNames.length; i++) {
            String parameterName = extractParameterName(mapParameterNames[i]);

            // Only consecutive duplicates are dropped. Null elements become "", while a null array
            // throws NullPointerException.
            if (parameterNamesVector.isEmpty()) {
                parameterNamesVector.addElement(parameterName);
            } else if (!parameterNamesVector.get(parameterNamesVector.size() - 1).equals(parameterName)) {
                parameterNamesVector.addElement(parameterName);
            }
        }
        return parameterNamesVector.toArray(new String[parameterNamesVector.size()]);
    }

    /**
     * Checks a string if it is potentially a parameter name (containing a full device/property name). This
     * check is very basic: it checks simply that the name has at least 3 characters and contains a forward slash '/'.
     *
     * @param parameterName the name to be checked.
     * @return true if the parameterName is potentially a parameter name.
     */
    public static boolean isParameterName(String parameterName) {
        return isParameterName(parameterName, false);
    }

    /**
     * Checks a string if it is potentially a parameter name (containing a full device/property name). This check can
     * either be simple or very strict. The simple form checks simply, that the name has at least 3 characters and
     * contains a forward slash '/'. The strict form checks also that the name is composed only of the
     * allowed characters (i.e. alpha-numeric and special characters: # . / _ + - ).
     *
     * @param parameterName the name to be checked.
     * @param strictCheck true if the check should be strict (i.e. slower), false if only a simple check is performed.
     * @return true if this name is potentially a parameter name.
     */
    public static boolean isParameterName(String parameterName, boolean strictCheck) {
        boolean result = false;
        // Any position of '/' passes, so "ab/" and "/ab" both count as parameter names.
        if (parameterName != null && parameterName.length() >= 3
                && parameterName.lastIndexOf(DEVICE_PROPERTY_NAME_SEPARATOR) != -1) {
            if (strictCheck) {
                // matches requires the whole string to fit the pattern, and the regex is compiled
                // again on each call.
                result = parameterName.matches(PARAMETER_NAME_ALLOWED_CHARS_REGEX);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks a string if it contains a field name.
     *
     * @param parameterName the name to be checked.
     * @return true if there is a field in this name.
     */
    public static boolean hasFieldName(String parameterName) {
        if (parameterName == null || parameterName.length() == 0) {
            return false;
        }
        int n = parameterName.lastIndexOf(DEVICE_PROPERTY_NAME_SEPARATOR);
        int m = parameterName.lastIndexOf(PROPERTY_NAME_FIELD_SEPARATOR);
        // Same rule as extractPropertyField: "a/b#" counts as having a field, although that field
        // is empty.
        if (m != -1 && m > n) {
            return true;
        }
        return false;
    }
}
