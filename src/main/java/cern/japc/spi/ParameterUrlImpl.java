package cern.japc.spi;

/**
 * URL used to reference parameter names.
 */
public class ParameterUrlImpl implements ParameterUrl {

    private static final long serialVersionUID = 513591140772869859L;
    private final String protocolName;
    private final String serviceName;
    private final String deviceName;
    private final String propertyName;
    private final String fieldName;
    private final String parameterName;
    private final boolean full;
    private final boolean dimParameter;

    /**
     * Convenience constructor.
     *
     * @param protocolName the protocol name
     * @param serviceName the service name; may be null
     * @param deviceName the device name
     * @param propertyName the property name
     * @param fieldName the field within property
     */
    public ParameterUrlImpl(String protocolName, String serviceName, String deviceName,
            String propertyName, String fieldName) {
        this(deviceName == null
                ? null
                : (protocolName == null
                ? ""
                : protocolName + "://" + (serviceName == null ? "" : serviceName) + "/")
                + deviceName
                + (propertyName == null
                ? ""
                : '/' + propertyName + (fieldName == null ? "" : '#' + fieldName)));
    }

    /**
     * Convenience constructor (no service name specified).
     *
     * @param protocolName the protocol name
     * @param deviceName the device name
     * @param propertyName the property name
     * @param fieldName the field within property
     */
    public ParameterUrlImpl(String protocolName, String deviceName, String propertyName, String fieldName) {
        this(deviceName == null
                ? null
                : (protocolName == null
                ? ""
                : protocolName + "://" + "/")
                + deviceName
                + (propertyName == null
                ? ""
                : '/' + propertyName + (fieldName == null ? "" : '#' + fieldName)));
    }

    /**
     * Convenience constructor (no protocol or service name specified).
     *
     * @param deviceName the device name
     * @param propertyName the property name
     * @param fieldName the field within property
     */
    public ParameterUrlImpl(String deviceName, String propertyName, String fieldName) {
        // For example ("dev", "prop", "f") gives "dev/prop#f". A null property gives "dev", which
        // the parser rejects.
        this(deviceName == null
                ? null
                : deviceName + (propertyName == null
                ? ""
                : '/' + propertyName + (fieldName == null ? "" : '#' + fieldName)));
    }

    /**
     * Convenience constructor (no protocol or service name specified).
     *
     * @param deviceName the device name
     * @param propertyName the property name
     */
    public ParameterUrlImpl(String deviceName, String propertyName) {
        // A null property gives just the device name, which the parser rejects for lacking a '/'.
        this(deviceName == null ? null : deviceName + (propertyName == null ? "" : '/' + propertyName));
    }

    /**
     * Constructor.
     *
     * @param fullParameterName the parameter name; this can either follow the URL format (using the :// sequence to separate it from the protocol), which is necessary when the service name is used, or
     * it can follow the simple way which is only device name, /, property name and # (preceding the field name).
     */
    public ParameterUrlImpl(String fullParameterName) {
        // First, checks whether fullParameterName is valid
        //
        if (fullParameterName == null) {
            throw new IllegalArgumentException("Wrong parameter name format (null not acceptable): '"
                    + fullParameterName + "'");
        }

        String tmp;
        // A name containing "://" more than once splits into three or more parts and is rejected
        // by the default branch.
        String[] parts = fullParameterName.split("://");
        switch (parts.length) {
            case 1:
                // full == false
                //
                full = false;

                protocolName = null;
                serviceName = null;
                if (parts[0].startsWith(DIM_PREFIX)) {
                    // we strip the dim prefix for consistency of toString()
                    tmp = parts[0].substring(DIM_PREFIX.length());
                    dimParameter = true;
                } else {
                    tmp = parts[0];
                    dimParameter = false;
                }
                break;
            case 2:
                // full == true
                //
                full = true;

                // Extract the protocol
                //
                protocolName = parts[0];

                // Extract the service name
                //
                int n = parts[1].indexOf("/");
                if (n == -1) {
                    throw new IllegalArgumentException("Wrong parameter name format (failed to extract service): '"
                            + fullParameterName + "'");
                } else if (n == 0) {
                    serviceName = protocolName;
                    tmp = parts[1].substring("/".length());
                } else {
                    serviceName = parts[1].substring(0, n);
                    tmp = parts[1].substring(serviceName.length() + "/".length());
                }

                // The sps2001 service is a DIM one
                //
                if (serviceName.equals(SPS2001_SERVICE_NAME)) {
                    dimParameter = true;
                } else {
                    dimParameter = false;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong parameter name format (failed to extract protocol): '"
                        + fullParameterName + "'");
        }

        // parameterName never holds the protocol or service. It does carry the DIM prefix when
        // dimParameter is set.
        if (dimParameter) {
            parameterName = DIM_PREFIX + tmp;
        } else {
            parameterName = tmp;
        }
        // A leading '/' would mean an empty device name.
        if (tmp.startsWith("/")) {
            throw new IllegalArgumentException("Wrong parameter name format: (failed to extract device)'"
                    + fullParameterName + "'");
        }
        // Splitting at the last '/' lets the device name itself contain '/'. For example
        // "a/b/prop" gives device "a/b" and property "prop". A trailing '/' would leave the
        // property empty.
        int n = tmp.lastIndexOf('/');
        if ((n <= 0) || (n == tmp.length() - 1)) {
            throw new IllegalArgumentException("Wrong parameter name format: (failed to extract device)'"
                    + fullParameterName + "'");
        } else {
            deviceName = tmp.substring(0, n);
            tmp = tmp.substring(n + 1);
            // The last '#' is used, so "p#x#y" gives property "p#x" and field "y". Neither side
            // may be empty.
            n = tmp.lastIndexOf('#');
            if (n == -1) {
                propertyName = tmp;
                fieldName = null;
            } else if (n == 0) {
                throw new IllegalArgumentException("Wrong parameter name format: (failed to extract property)'"
                        + fullParameterName + "'");
            } else {
                propertyName = tmp.substring(0, n);
                if (n == tmp.length() - 1) {
                    throw new IllegalArgumentException("Wrong parameter name format: (failed to extract field)'"
                            + fullParameterName + "'");
                } else {
                    fieldName = tmp.substring(n + 1);
                }
            }
        }
    }

    /**
     * Skips parsing entirely, so the caller must pass parts that are already consistent with
     * parameterName.
     */
    private ParameterUrlImpl(String protocolName, String serviceName, String deviceName,
            String propertyName, String fieldName, String parameterName, boolean full, boolean dimParameter) {
        this.protocolName = protocolName;
        this.serviceName = serviceName;
        this.deviceName = deviceName;
        this.propertyName = propertyName;
        this.fieldName = fieldName;
        this.parameterName = parameterName;
        this.full = full;
        this.dimParameter = dimParameter;
    }

    // Getters
    @Override
    public String getDeviceName() {
        return deviceName;
    }
    @Override
    public String getFieldName() {
        return fieldName;
    }
    @Override
    public String getPropertyName() {
        return propertyName;
    }
    @Override
    public String getProtocolName() {
        return protocolName;
    }
    @Override
    public String getServiceName() {
        return serviceName;
    }
    @Override
    public boolean isFull() {
        return full;
    }
    @Override
    public String getParameterName() {
        return parameterName;
    }
    @Override
    public boolean isDimParameter() {
        return dimParameter;
    }

    // Checkers
    //
    @Override
    public boolean hasFieldName() {
        return fieldName != null;
    }

    // Utilities
    //
    @Override
    public String getDevicePlusProperty() {
        // The DIM prefix is re-added so the result has the same form as parameterName without the
        // field.
        if (dimParameter) {
            return DIM_PREFIX + deviceName + '/' + propertyName;
        } else {
            return deviceName + '/' + propertyName;
        }
    }
    @Override
    public ParameterUrl cloneWithoutField() {
        // With no field the same instance is returned. All fields are final, so sharing it is
        // harmless.
        if (fieldName == null) {
            return this;
        } else {
            // The clone's parameterName becomes device/property, with the field dropped.
            return new ParameterUrlImpl(protocolName, serviceName, deviceName,
                    propertyName, null, getDevicePlusProperty(), full, dimParameter);
        }
    }

    @Override
    public String toString() {
        if (full) {
            // For full names the protocol and service are rebuilt here, because parameterName
            // omits them; they stand in place of the DIM prefix that parameterName carries.
            return protocolName + "://" + serviceName + "/"
                    + (dimParameter ? parameterName.substring(DIM_PREFIX.length()) : parameterName);
        }
        return parameterName;
    }

    /**
     * Compute the hashcode taking into account all fields of the object
     *
     * @see #equals
     */
    @Override
    public int hashCode() {
        // Fixed constants stand in for nullable parts. Device and property are never null after
        // parsing. Like equals, this ignores full, dimParameter and parameterName, so equal
        // objects hash alike.
        int hc;
        hc = (protocolName == null ? 13 : protocolName.hashCode());
        hc *= 31;
        hc += (serviceName == null ? 53 : serviceName.hashCode());
        hc *= 31;
        hc += deviceName.hashCode();
        hc *= 31;
        hc += propertyName.hashCode();
        hc *= 31;
        hc += (fieldName == null ? 71 : fieldName.hashCode());
        return hc;
    }

    /**
     * Compare with the specified object taking into account all the fields of the object
     *
     * @see #hashCode
     * @return boolean true if the specified objet equals this, false otherwise
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Any ParameterUrl implementation can compare equal, because the checks below go only
        // through its getters.
        if (!(o instanceof ParameterUrl)) {
            return false;
        }

        ParameterUrl parameterUrl = (ParameterUrl) o;

        if (protocolName != null) {
            if (!protocolName.equals(parameterUrl.getProtocolName())) {
                return false;
            }
        } else {
            if (parameterUrl.getProtocolName() != null) {
                return false;
            }
        }

        if (serviceName != null) {
            if (!serviceName.equals(parameterUrl.getServiceName())) {
                return false;
            }
        } else {
            if (parameterUrl.getServiceName() != null) {
                return false;
            }
        }

        // deviceName and propertyName are non-null on this side, so only the other object's values
        // can be null.
        if (!deviceName.equals(parameterUrl.getDeviceName())) {
            return false;
        }

        if (!propertyName.equals(parameterUrl.getPropertyName())) {
            return false;
        }

        if (fieldName != null) {
            if (!fieldName.equals(parameterUrl.getFieldName())) {
                return false;
            }
        } else {
            if (parameterUrl.getFieldName() != null) {
                return false;
            }
        }

        return true;
    }
    private static final String DIM_PREFIX = "//";
    private static final String SPS2001_SERVICE_NAME = "sps2001";
}
