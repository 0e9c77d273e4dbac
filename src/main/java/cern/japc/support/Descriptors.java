package cern.japc.support;

import cern.japc.BitPattern;
import cern.japc.DeviceDescriptor;
import cern.japc.EnumItem;
import cern.japc.EnumType;
import cern.japc.MapDescriptor;
import cern.japc.MapParameterDescriptor;
import cern.japc.MapParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.Parameters;
import cern.japc.Selector;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterDescriptor;
import cern.japc.Type;
import cern.japc.ValueDescriptor;
import cern.japc.ValueType;
import cern.japc.factory.ParameterFactory;
import cern.japc.spi.ParameterUrlImpl;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The class offers some static methods which helps to retrieve information about a
 * parameter from its descriptors.<br>
 */
public class Descriptors {

	/**
	 * Prefix that createParameter puts before a parameter name to form the URL used to read live
	 * values.
	 */
	public static final String RDA = "rda://rda/";

	public static final String DEFAULT_STRING = "";

	// ===========================================================================
	// PROPERTY CHARACTERISTIC NAMES
	// ===========================================================================
	public static final String CONTROL_WARNING_MESSAGE = "CONTROL_WARNING_MESSAGE";

	public static final String CONSTANT_VALUE = "CONSTANT_VALUE";

	public static final String IS_VALID = "IS_VALID";

	public static final String IS_BIT_ENUM = "IS_BIT_ENUM";

	@Deprecated
	public static final String IS_CONTROLABLE = "IS_CONTROLABLE";

	public static final String IS_TRIMMABLE = "IS_TRIMMABLE";

	public static final String IS_EXPERT = "IS_EXPERT";

	public static final String PARAMETER_LEVEL = "PARAMETER_LEVEL";

	public static final String PARAMETER_LEVEL_APPLICATION = "APPLICATION";

	public static final String PARAMETER_LEVEL_HARDWARE = "HARDWARE";

	public static final String IS_CONTINUOUS_VALUE_CONTROLABLE = "IS_CONTINUOUS_VALUE_CONTROLABLE";

	public static final String IS_DISPLAYABLE = "IS_DISPLAYABLE";

	public static final String IS_SAVABLE = "IS_SAVABLE";

	public static final String IS_RESTORABLE = "IS_RESTORABLE";

	public static final String ERROR_STRING = "ERROR_STRING";

	public static final String STATUS_CAUSE = "STATUS_CAUSE: ";

	public static final String IS_STATUS_PROPERTY = "IS_STATUS_PROPERTY";

	public static final String ASSOCIATED_PROPERTY = "ASSOCIATED_PROPERTY";

	public static final String ACCESS_MODE = "ACCESS_MODE";

	public static final String ACCESS_MODE_STRING = "ACCESS_MODE_STRING";

	public static final String CHECK_MODE = "CHECK_MODE";

	public static final String CHECK_MODE_STRING = "CHECK_MODE_STRING";

	public static final String MIN_PARAMETER = "MIN_PARAMETER";

	public static final String MAX_PARAMETER = "MAX_PARAMETER";

	public static final String UNIT_PARAMETER = "PROP_UNIT";

	public static final String TOLA_PARAMETER = "PROP_TOLA";

	public static final String TOLR_PARAMETER = "PROP_TOLR";

	public static final String RESOL_PARAMETER = "PROP_RESOL";

	/**
	 * These are the check mode codes stored in the CHECK_MODE characteristic; getCheckMode only
	 * ever returns one of these values.
	 */
	public static final short CHECK_MODE_NONE = 0;

	public static final short CHECK_MODE_EXACT = 1;

	public static final short CHECK_MODE_SCALTOL = 2;

	public static final short CHECK_MODE_ABSTOL = 3;

	public static final short CHECK_MODE_ABSTOL360 = 4;

	public static final short CHECK_MODE_RELTOL = 5;

	public static final short CHECK_MODE_ABSRELTOL = 6;

	public static final short CHECK_MODE_CM_COLOR = 7;

	public static final short CHECK_MODE_ASSOCIATED_STATUS = 8;

	/**
	 * ACCESS_MODE_NONE is 3, not 0. getAccessMode matches the parsed number against these exact
	 * values, so renumbering them changes how stored characteristics are read.
	 */
	public static final short ACCESS_MODE_NONE = 3;

	public static final short ACCESS_MODE_INITIAL = 1;

	public static final short ACCESS_MODE_CYCLIC = 2;

	// ===========================================================================
	// META PROPERTIES
	// ===========================================================================
	// Reset metaproperty
	public static final String META_PROP_RESET = "RESET";

	// Auxilliary metaproperty
	public static final String META_PROP_AUX = "AUX";

	// Status metaproperties
	public static final String META_PROP_STATA = "STAT-A";

	public static final String META_PROP_STATC = "STAT-C";

	public static final String META_PROP_STATCA = "STAT-CA";

	public static final String META_PROP_STATMA = "STAT-MA";

	public static final String META_PROP_STATMC = "STAT-MC";

	public static final String META_PROP_STATMCA = "STAT-MCA";

	// Value metaproperties
	public static final String META_PROP_VALA = "VAL-A";

	public static final String META_PROP_VALC = "VAL-C";

	public static final String META_PROP_VALCA = "VAL-CA";

	public static final String META_PROP_VALMA = "VAL-MA";

	public static final String META_PROP_VALMC = "VAL-MC";

	public static final String META_PROP_VALMCA = "VAL-MCA";

	// Undefined metaproperty
	public static final String META_PROP_UNDEFINED = "";

	public static final String META_PROPERTY = "META_PROPERTY";

	// ===========================================================================
	// DEVICE PROPERTY CHARACTERISTIC NAMES
	// ===========================================================================
	public static final String GM_MBNO = "GM_MBNO";

	public static final String SERVER_NAME = "SERVER_NAME";

	public static final String CLASS_VERSION = "CLASS_VERSION";

	public static final String IS_FUNCTIONLIST_SUPPORTED = "IS_FUNCTIONLIST_SUPPORTED";

	private static final String NULL_STRING = "";

	/**
	 * Only APPLICATION and HARDWARE are recognised, case-sensitively. A null descriptor, or a
	 * missing, blank or any other value, gives HARDWARE.
	 */
	public static String getParameterLevel(SimpleDescriptor valueDescriptor) {
		if (valueDescriptor != null && isNotNull(valueDescriptor.getExtraCharacteristic(PARAMETER_LEVEL))) {
			String sPL = valueDescriptor.getExtraCharacteristic(PARAMETER_LEVEL);
			if (sPL.equals(PARAMETER_LEVEL_APPLICATION) || sPL.equals(PARAMETER_LEVEL_HARDWARE)) {
				return sPL;
			}
		}
		return PARAMETER_LEVEL_HARDWARE;
	}

	/**
	 * Gets the GM Member Number from the given parameter name.
	 */
	public static String getGMMemberNumber(String parameterName) {
		// Accepts either a full parameter name or a bare device name; a parameter name is reduced
		// to its device before the device descriptor is fetched. The other device-level getters
		// taking a String follow the same rule.
		if (parameterName != null) {
			String deviceName = parameterName;
			if (Parameters.isParameterName(parameterName)) {
				deviceName = Parameters.extractDeviceName(parameterName);
			}
			return getGMMemberNumber(ParameterFactory.newInstance().getDeviceDescriptor(deviceName));
		}
		return DEFAULT_STRING;
	}

	/**
	 * Gets the GM Member Number from the given DeviceDescriptor.
	 */
	public static String getGMMemberNumber(DeviceDescriptor deviceDescriptor) {
		if (deviceDescriptor != null && isNotNull(deviceDescriptor.getExtraCharacteristic(GM_MBNO))) {
			return deviceDescriptor.getExtraCharacteristic(GM_MBNO);
		}
		return DEFAULT_STRING;
	}

	/**
	 * Gets the server name from the given parameter name.
	 */
	public static String getServerName(String parameterName) {
		if (parameterName != null) {
			String deviceName = parameterName;
			if (Parameters.isParameterName(parameterName)) {
				deviceName = Parameters.extractDeviceName(parameterName);
			}
			return getServerName(ParameterFactory.newInstance().getDeviceDescriptor(deviceName));
		}
		return DEFAULT_STRING;
	}

	/**
	 * Gets the server name from the given DeviceDescriptor.
	 */
	public static String getServerName(DeviceDescriptor deviceDescriptor) {
		if (deviceDescriptor != null && isNotNull(deviceDescriptor.getExtraCharacteristic(SERVER_NAME))) {
			return deviceDescriptor.getExtraCharacteristic(SERVER_NAME);
		}
		return DEFAULT_STRING;
	}

	/**
	 * Gets the class version from the given DeviceDescriptor.
	 */
	public static String getClassVersion(DeviceDescriptor deviceDescriptor) {
		if (deviceDescriptor != null && isNotNull(deviceDescriptor.getExtraCharacteristic(CLASS_VERSION))) {
			return deviceDescriptor.getExtraCharacteristic(CLASS_VERSION);
		}
		return DEFAULT_STRING;
	}

	/**
	 * Gets the host name from the given parameter name.
	 */
	public static String getHostName(String parameterName) {
		if (parameterName != null) {
			String deviceName = parameterName;
			if (Parameters.isParameterName(parameterName)) {
				deviceName = Parameters.extractDeviceName(parameterName);
			}
			return getHostName(ParameterFactory.newInstance().getDeviceDescriptor(deviceName));
		}
		return DEFAULT_STRING;
	}

	/**
	 * Gets the host name from the given DeviceDescriptor.
	 */
	public static String getHostName(DeviceDescriptor deviceDescriptor) {
		if (deviceDescriptor != null && deviceDescriptor.getHostName() != null) {
			return deviceDescriptor.getHostName();
		}
		return DEFAULT_STRING;
	}

	/**
	 * Gets the related error information.
	 */
	public static String getErrors(ParameterDescriptor parameterDescriptor) {
		if (parameterDescriptor != null && isNotNull(parameterDescriptor.getExtraCharacteristic(ERROR_STRING))) {
			return parameterDescriptor.getExtraCharacteristic(ERROR_STRING);
		}
		return DEFAULT_STRING;
	}

	/**
	 * Gets the related error information.
	 */
	public static String getErrors(DeviceDescriptor deviceDescriptor) {
		if (deviceDescriptor != null && isNotNull(deviceDescriptor.getExtraCharacteristic(ERROR_STRING))) {
			return deviceDescriptor.getExtraCharacteristic(ERROR_STRING);
		}
		return DEFAULT_STRING;
	}

	/**
	 * Gets the related error information.
	 */
	public static String getErrors(String name) {
		// Every exception, not only ParameterException, is swallowed here and gives
		// DEFAULT_STRING, as in isValid(String).
		try {
			if (Parameters.isParameterName(name)) {
				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(name);
				return getErrors(parameterDescriptor);
			} else {
				DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(name);
				return getErrors(deviceDescriptor);
			}
		} catch (Exception ex) {
		}
		return DEFAULT_STRING;
	}

	/**
	 * Determine whether the parameter is displayable in the GUI.<br> Return the default value
	 * true if the parameter is not valid or in case of problem.
	 *
	 * @param parameterName the name of the parameter.
	 * @return true if the parameter is displayable, false otherwise.
	 */
	public static boolean isDisplayable(String parameterName) {

		// The result stays true unless IS_DISPLAYABLE is present; a null name or a
		// ParameterException also gives true.
		boolean returnedValue = true;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				SimpleDescriptor svd = null;

				// For a MAP descriptor, the field named in parameterName selects the entry. If
				// that lookup yields null, or the type is neither SIMPLE nor MAP, svd stays null
				// and the default is kept. The same resolution is repeated in most of the
				// name-based getters below.
				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				if (svd != null && isNotNull(svd.getExtraCharacteristic(IS_DISPLAYABLE))) {
					// Any present value other than the exact, case-sensitive "true" (for example
					// "TRUE" or "yes") turns the default true into false. isControlable,
					// isTrimmable and isContinuousValueControlable follow the same rule.
					returnedValue = svd.getExtraCharacteristic(IS_DISPLAYABLE).equals(Boolean.TRUE.toString());
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the associated parameter name which is set when its a status parameter.
	 *
	 * @param parameterName the name of the parameter.
	 * @return the name of the associated parameter
	 */
	public static String getAssociatedParameterName(String parameterName) {

		// The associated property is resolved on the device of parameterName: device D with
		// ASSOCIATED_PROPERTY "P" gives Parameters.buildParameterName(D, "P"). Absent, blank or
		// failed lookups give DEFAULT_STRING.
		String returnedValue = DEFAULT_STRING;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				SimpleDescriptor svd = null;

				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				if (svd != null && isNotNull(svd.getExtraCharacteristic(ASSOCIATED_PROPERTY))) {
					String propName = svd.getExtraCharacteristic(ASSOCIATED_PROPERTY);
					if (propName != null && !propName.trim().equals("")) {
						returnedValue = Parameters.buildParameterName(Parameters.extractDeviceName(parameterName),
								propName);
					}
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Determine whether the parameter is controlable in the GUI.<br> Return the default value
	 * true if the parameter is not valid or in case of problem.
	 *
	 * @param parameterName the name of the parameter.
	 * @return true if the parameter is controlable, false otherwise.
	 */
	public static boolean isControlable(String parameterName) {

		boolean returnedValue = true;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				SimpleDescriptor svd = null;

				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				// IS_CONTROLABLE is deprecated but is still the key read here.
				if (svd != null && isNotNull(svd.getExtraCharacteristic(IS_CONTROLABLE))) {
					returnedValue = svd.getExtraCharacteristic(IS_CONTROLABLE).equals(Boolean.TRUE.toString());
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Determine whether the parameter is trimmable in the GUI.<br> Return the default value true
	 * if the parameter is not valid or in case of problem.
	 */
	public static boolean isTrimmable(String parameterName) {
		boolean returnedValue = true;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				SimpleDescriptor svd = null;

				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				if (svd != null && isNotNull(svd.getExtraCharacteristic(IS_TRIMMABLE))) {
					returnedValue = svd.getExtraCharacteristic(IS_TRIMMABLE).equals(Boolean.TRUE.toString());
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Determine whether the parameter is an expert parameter.<br> Return the default value false if the parameter is not
	 * valid or in case of problem.
	 */
	public static boolean isExpert(String parameterName) {
		// Unlike the displayable, controlable and trimmable checks, the default here is false, so
		// only an exact "true" makes a parameter expert.
		boolean returnedValue = false;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				SimpleDescriptor svd = null;

				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				if (svd != null && isNotNull(svd.getExtraCharacteristic(IS_EXPERT))) {
					returnedValue = svd.getExtraCharacteristic(IS_EXPERT).equals(Boolean.TRUE.toString());
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Determine whether the parameter is a FunctionList.<br> Return the default value false if the parameter is not
	 * valid or in case of problem.
	 */
	public static boolean isFunctionListSupported(String parameterName) {
		boolean returnedValue = false;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor != null) {
					SimpleDescriptor svd = null;

					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					returnedValue = isFunctionListSupported(svd);
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Determine whether the parameter is a FunctionList.<br>
	 */
	public static boolean isFunctionListSupported(SimpleDescriptor svd) {
		boolean returnedValue = false;

		if (svd != null) {
			// A DISCRETE_FUNCTION or DISCRETE_FUNCTION_LIST value type is enough on its own.
			// IS_FUNCTIONLIST_SUPPORTED is read only for other types, so it cannot turn these off.
			if (svd.getValueType() == ValueType.DISCRETE_FUNCTION_LIST || svd.getValueType() == ValueType.DISCRETE_FUNCTION) {
				returnedValue = true;
			} else if (isNotNull(svd.getExtraCharacteristic(IS_FUNCTIONLIST_SUPPORTED))) {
				returnedValue = svd.getExtraCharacteristic(IS_FUNCTIONLIST_SUPPORTED).equals(Boolean.TRUE.toString());
			}
		}
		return returnedValue;
	}

	/**
	 * Determine whether the parameter is level controlable in the GUI.<br> Return the default
	 * value true if the parameter is not valid or in case of problem.
	 */
	public static boolean isContinuousValueControlable(String parameterName) {
		boolean returnedValue = true;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				SimpleDescriptor svd = null;

				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				if (svd != null && isNotNull(svd.getExtraCharacteristic(IS_CONTINUOUS_VALUE_CONTROLABLE))) {
					returnedValue = svd.getExtraCharacteristic(IS_CONTINUOUS_VALUE_CONTROLABLE)
							.equals(Boolean.TRUE.toString());
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/*
	* Gets the control warning message from the given SimpleParameter (if it exists).
	*/
	public static String getControlWarningMessage(SimpleDescriptor valueDescriptor) {
		if (valueDescriptor != null && isNotNull(valueDescriptor.getExtraCharacteristic(CONTROL_WARNING_MESSAGE))) {
			return valueDescriptor.getExtraCharacteristic(CONTROL_WARNING_MESSAGE);
		}
		return "";
	}

	/**
	 * Gets the control warning message from the given parameter name (if it exists).
	 */
	public static String getControlWarningMessage(String parameterName) {
		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				SimpleDescriptor svd = null;

				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				return getControlWarningMessage(svd);
			} catch (ParameterException e) {
			}
		}
		return "";
	}

	/**
	 * Gets the constant value of the parameter.
	 */
	public static String getConstantValue(SimpleDescriptor valueDescriptor) {
		if (valueDescriptor != null && isNotNull(valueDescriptor.getExtraCharacteristic(CONSTANT_VALUE))) {
			return valueDescriptor.getExtraCharacteristic(CONSTANT_VALUE);
		}
		return "";
	}

	/**
	 * Gets the constant value of the parameter.
	 */
	public static String getConstantValue(String parameterName) {
		if (parameterName != null) {
			try {

				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				SimpleDescriptor svd = null;

				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				if (svd != null && isNotNull(svd.getExtraCharacteristic(CONSTANT_VALUE))) {
					return svd.getExtraCharacteristic(CONSTANT_VALUE);
				}
			} catch (ParameterException e) {
			}
		}
		return "";
	}

	/**
	 * Determine whether the parameter or the device is valid.<br>
	 *
	 * @param name the name of the parameter or the device.
	 * @return true if the parameter is valid, false otherwise.
	 */
	public static boolean isValid(String name) {
		try {
			// A name that no lookup accepts, or any exception during the lookup, gives false.
			if (Parameters.isParameterName(name)) {
				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(name);
				return isValid(parameterDescriptor);
			} else {
				DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(name);
				return isValid(deviceDescriptor);
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Determine whether the parameter is valid.<br>
	 *
	 * @return true if the parameter is valid, false otherwise.
	 */
	public static boolean isValid(ParameterDescriptor parameterDescriptor) {

		if (parameterDescriptor != null) {
			if (isNotNull(parameterDescriptor.getExtraCharacteristic(IS_VALID))) {
				// The comparison is exact and case-sensitive against "true", so "TRUE" marks the
				// parameter invalid. An absent or blank IS_VALID means valid; only a null
				// descriptor is invalid.
				return parameterDescriptor.getExtraCharacteristic(IS_VALID).equals(Boolean.TRUE.toString());
			}
			return true;
		}
		return false;
	}

	/**
	 * Determine whether the device is valid.<br>
	 *
	 * @return true if the device is valid, false otherwise.
	 */
	public static boolean isValid(DeviceDescriptor deviceDescriptor) {

		// Same rule as for parameters: an absent or blank IS_VALID means valid, and a null
		// descriptor is invalid.
		if (deviceDescriptor != null) {
			if (isNotNull(deviceDescriptor.getExtraCharacteristic(IS_VALID))) {
				return deviceDescriptor.getExtraCharacteristic(IS_VALID).equals(Boolean.TRUE.toString());
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if this parameter is a status parameter.
	 */
	public static boolean isStatusProperty(ParameterDescriptor parameterDescriptor) {

		if (parameterDescriptor != null && isNotNull(parameterDescriptor.getExtraCharacteristic(IS_STATUS_PROPERTY))) {
			return parameterDescriptor.getExtraCharacteristic(IS_STATUS_PROPERTY).equals(Boolean.TRUE.toString());
		}

		return false;
	}

	/**
	 * Returns <code>true</code> if this parameter is a status parameter.
	 */
	public static boolean isStatusProperty(SimpleDescriptor vd) {

		// This overload tests only for null, not for blank as isNotNull does. A blank value still
		// gives false because it is not "true".
		if (vd != null && vd.getExtraCharacteristic(IS_STATUS_PROPERTY) != null) {
			return vd.getExtraCharacteristic(IS_STATUS_PROPERTY).equals(Boolean.TRUE.toString());
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if this parameter is a status parameter.
	 * <p>
	 * This method return the default value false if the parameter is not valid or in case of problem.<br>
	 */
	public static boolean isStatusProperty(String parameterName) {

		boolean returnedValue = false;

		if (parameterName != null) {
			try {
				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance()
						.getParameterDescriptor(parameterName);

				SimpleParameterDescriptor spd = null;

				// Uses the parameter descriptor rather than the value descriptor. A MAP parameter
				// is resolved to the SimpleParameterDescriptor of the named field.
				if (parameterDescriptor != null) {
					if (parameterDescriptor.getType().equals(Type.SIMPLE)) {
						spd = (SimpleParameterDescriptor) parameterDescriptor;
					} else if (parameterDescriptor.getType().equals(Type.MAP)) {
						spd = ((MapParameterDescriptor) parameterDescriptor)
								.get(Parameters.extractPropertyField(parameterName));
					}
					returnedValue = isStatusProperty(spd);
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Returns <code>true</code> if this parameter has status bit enum.
	 * <p>
	 * Return false if the parameter is not valid or in case of problem.
	 *
	 * @param parameterName the name of the parameter.
	 * @return true if this parameter has status bit enum, false otherwise.
	 */
	public static boolean isBitEnum(String parameterName) {

		if (parameterName != null) {
			try {

				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (valueDescriptor == null) {
					return false;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				return isBitEnum(svd);
			} catch (ParameterException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if this parameter has status bit enum.
	 *
	 * @param svd the SimpleDescriptor to test.
	 * @return true if this parameter has status bit enum, false otherwise.
	 */
	public static boolean isBitEnum(SimpleDescriptor svd) {

		boolean returnedValue = false;

		if (svd != null) {
			// An ENUM_SET value type is enough on its own; IS_BIT_ENUM is read only for other
			// types.
			if (svd.getValueType() == ValueType.ENUM_SET) {
				returnedValue = true;
			} else if (isNotNull(svd.getExtraCharacteristic(IS_BIT_ENUM))) {
				returnedValue = svd.getExtraCharacteristic(IS_BIT_ENUM).equals(Boolean.TRUE.toString());
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the access mode.
	 *
	 * @param parameterName the name of the parameter.
	 * @return ACCESS_MODE_CYCLIC if parameterName is invalid of if the effective access
	 * mode couldn't be retrieved.
	 */
	public static int getAccessMode(String parameterName) {

		if (parameterName != null) {

			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				// Only SIMPLE descriptors are examined. A MAP parameter, even with a field part in
				// its name, gets ACCESS_MODE_CYCLIC instead of having its field resolved as in the
				// other lookups.
				if (valueDescriptor == null || !valueDescriptor.getType().equals(Type.SIMPLE)) {
					return ACCESS_MODE_CYCLIC;
				}

				return getAccessMode((SimpleDescriptor) valueDescriptor);
			} catch (ParameterException e) {
				return ACCESS_MODE_CYCLIC;
			}
		}
		return ACCESS_MODE_CYCLIC;
	}

	/**
	 * Gets the access mode.
	 *
	 * @return ACCESS_MODE_CYCLIC if the effective access mode couldn't be retrieved.
	 */
	public static int getAccessMode(SimpleDescriptor valueDescriptor) {

		if (valueDescriptor != null && isNotNull(valueDescriptor.getExtraCharacteristic(ACCESS_MODE))) {

			// Integer.parseInt throws NumberFormatException for a non-numeric value. This overload
			// does not catch it, and getAccessMode(String) only catches ParameterException, so it
			// reaches the caller. Only the codes 1, 2 and 3 are recognised; any other number maps
			// to ACCESS_MODE_CYCLIC.
			int accessMode = Integer.parseInt(valueDescriptor.getExtraCharacteristic(ACCESS_MODE));
			switch (accessMode) {
				case ACCESS_MODE_CYCLIC:
					return ACCESS_MODE_CYCLIC;

				case ACCESS_MODE_INITIAL:
					return ACCESS_MODE_INITIAL;

				case ACCESS_MODE_NONE:
					return ACCESS_MODE_NONE;

				default:
					return ACCESS_MODE_CYCLIC;
			}
		}
		return ACCESS_MODE_CYCLIC;
	}

	/**
	 * Gets the check mode of the parameter.
	 *
	 * @param parameterName the name of the parameter.
	 * @return CHECK_MODE_EXACT if the parameter is not valid or if the effective check mode couldn't be retrieved.
	 */
	public static int getCheckMode(String parameterName) {

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				// As in getAccessMode(String), only SIMPLE descriptors are examined; a MAP
				// parameter always gets CHECK_MODE_EXACT.
				if (valueDescriptor == null || !valueDescriptor.getType().equals(Type.SIMPLE)) {
					return CHECK_MODE_EXACT;
				}

				return getCheckMode((SimpleDescriptor) valueDescriptor);
			} catch (Exception e) {
				return CHECK_MODE_EXACT;
			}
		}
		return CHECK_MODE_EXACT;
	}

	/**
	 * Gets the check mode.
	 *
	 * @return CHECK_MODE_EXACT if the effective check mode couldn't be retrieved.
	 */
	public static int getCheckMode(SimpleDescriptor valueDescriptor) {

		if (valueDescriptor != null && isNotNull(valueDescriptor.getExtraCharacteristic(CHECK_MODE))) {

			// A non-numeric value throws NumberFormatException out of this overload;
			// getCheckMode(String) catches every Exception and turns it into CHECK_MODE_EXACT.
			// Numbers outside 0..8 also map to CHECK_MODE_EXACT.
			int checkMode = Integer.parseInt(valueDescriptor.getExtraCharacteristic(CHECK_MODE));
			switch (checkMode) {
				case CHECK_MODE_EXACT:
					return CHECK_MODE_EXACT;
				case CHECK_MODE_SCALTOL:
					return CHECK_MODE_SCALTOL;
				case CHECK_MODE_ABSTOL:
					return CHECK_MODE_ABSTOL;
				case CHECK_MODE_ABSTOL360:
					return CHECK_MODE_ABSTOL360;
				case CHECK_MODE_RELTOL:
					return CHECK_MODE_RELTOL;
				case CHECK_MODE_ABSRELTOL:
					return CHECK_MODE_ABSRELTOL;
				case CHECK_MODE_CM_COLOR:
					return CHECK_MODE_CM_COLOR;
				case CHECK_MODE_ASSOCIATED_STATUS:
					return CHECK_MODE_ASSOCIATED_STATUS;
				case CHECK_MODE_NONE:
					return CHECK_MODE_NONE;

				default:
					return CHECK_MODE_EXACT;
			}
		}
		return CHECK_MODE_EXACT;
	}

	/**
	 * Gets the check mode as a String.
	 *
	 * @param checkMode the check mode.
	 * @return an adapted string.
	 */
	public static String getCheckModeAsString(int checkMode) {
		// Codes with no case below, such as a negative number, keep "UNDEFINED".
		String checkModeString = "UNDEFINED";
		switch (checkMode) {
			case CHECK_MODE_EXACT:
				checkModeString = "CHECK_EXACT";
				break;
			case CHECK_MODE_NONE:
				checkModeString = "CHECK_NONE";
				break;
			case CHECK_MODE_ABSTOL:
				checkModeString = "CHECK_ABSTOL";
				break;
			case CHECK_MODE_ABSTOL360:
				checkModeString = "CHECK_ABSTOL360";
				break;
			case CHECK_MODE_ABSRELTOL:
				checkModeString = "CHECK_ABSRELTOL";
				break;
			case CHECK_MODE_ASSOCIATED_STATUS:
				checkModeString = "CHECK_ASSOCIATED_STATUS";
				break;
			// CHECK_MODE_CM_COLOR is labelled CHECK_STRICT_ON_MEANING, not after its constant
			// name.
			case CHECK_MODE_CM_COLOR:
				checkModeString = "CHECK_STRICT_ON_MEANING";
				break;
			case CHECK_MODE_RELTOL:
				checkModeString = "CHECK_RELTOL";
				break;
			case CHECK_MODE_SCALTOL:
				checkModeString = "CHECK_SCALTOL";
				break;
		}
		return checkModeString;
	}

	/**
	 * Gets the meta property (of the given SimpleParameter).
	 */
	public static String getMetaProperty(String parameterName) {

		String returnedValue = DEFAULT_STRING;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				SimpleDescriptor svd = null;

				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}

					returnedValue = getMetaProperty(svd);
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the meta property (of the given ValueDescriptor).
	 */
	public static String getMetaProperty(SimpleDescriptor valueDescriptor) {
		if (valueDescriptor != null && isNotNull(valueDescriptor.getExtraCharacteristic(META_PROPERTY))) {
			return valueDescriptor.getExtraCharacteristic(META_PROPERTY);
		} else {
			return "";
		}
	}

	/**
	 * Determines whether a simple parameter is a value metaproperty.
	 *
	 * @param parameterName the name of the parameter.
	 * @return true if the parameter defines a Value MetaProperty (whose name starts with VAL), false otherwise.
	 */
	public static boolean isValueMetaProperty(String parameterName) {
		// This is a prefix match on the META_PROPERTY value: "VAL-MCA" is a value metaproperty and
		// "STAT-A" a status one. An absent metaproperty matches none of these tests.
		String metaProperty = getMetaProperty(parameterName);
		return metaProperty.startsWith("VAL");
	}

	/**
	 * Determines whether a simple parameter is a status metaproperty.
	 *
	 * @param parameterName the name of the parameter.
	 * @return true if the parameter defines a Status MetaProperty (whose name starts with STAT), false otherwise.
	 */
	public static boolean isStatusMetaProperty(String parameterName) {
		String metaProperty = getMetaProperty(parameterName);
		return metaProperty.startsWith("STAT");
	}

	/**
	 * Determines whether a simple parameter is an auxiliary metaproperty.
	 *
	 * @param parameterName the name of the parameter.
	 * @return true if the parameter defines an Auxilliary MetaProperty, false otherwise.
	 */
	public static boolean isAuxilliaryMetaProperty(String parameterName) {
		String metaProperty = getMetaProperty(parameterName);
		return metaProperty.startsWith(META_PROP_AUX);
	}

	/**
	 * Determines whether a simple parameter is a reset metaproperty.
	 */
	public static boolean isResetMetaProperty(String parameterName) {
		String metaProperty = getMetaProperty(parameterName);
		return metaProperty.startsWith(META_PROP_RESET);
	}

	/**
	 * Tells whether a parameter or a device is cycle-dependent or not.
	 */
	public static boolean isCycleDependent(String parameterName) {

		boolean returnedValue = false;

		if (parameterName != null) {
			try {

				if (Parameters.isParameterName(parameterName)) {

					ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(
							parameterName);

					// A parameter counts as cycle-dependent only if it is also valid. A device
					// name is answered from the device descriptor with no validity check.
					if (parameterDescriptor != null && isValid(parameterDescriptor)) {
						returnedValue = parameterDescriptor.isCycleDependent();
					}
				} else {

					DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(parameterName);
					if (deviceDescriptor != null) {
						returnedValue = deviceDescriptor.isCycleDependent();

					}
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Tells whether a parameter is transactional or not.
	 */
	public static boolean isTransactional(String parameterName) {

		boolean returnedValue = false;

		if (parameterName != null) {
			try {
				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(
						parameterName);

				// As in isMonitorable, isWritable and isReadable, a parameter whose IS_VALID is
				// present and not "true" reports false whatever the descriptor says.
				if (parameterDescriptor != null && isValid(parameterDescriptor)) {
					returnedValue = parameterDescriptor.isTransactional();
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Tells whether a parameter is monitorable or not.
	 */
	public static boolean isMonitorable(String parameterName) {

		boolean returnedValue = false;

		if (parameterName != null) {
			try {
				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(
						parameterName);

				if (parameterDescriptor != null && isValid(parameterDescriptor)) {
					returnedValue = parameterDescriptor.isMonitorable();
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Tells whether a parameter is writable or not.
	 */
	public static boolean isWritable(String parameterName) {

		boolean returnedValue = false;

		if (parameterName != null) {
			try {
				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(
						parameterName);

				if (parameterDescriptor != null && isValid(parameterDescriptor)) {
					returnedValue = parameterDescriptor.isWritable();
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Tells whether a parameter is readable or not.
	 */
	public static boolean isReadable(String parameterName) {

		boolean returnedValue = false;

		if (parameterName != null) {
			try {
				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(
						parameterName);

				if (parameterDescriptor != null && isValid(parameterDescriptor)) {
					returnedValue = parameterDescriptor.isReadable();
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the Type of the parameter.
	 */
	public static Type getType(String parameterName) {

		// The default is SIMPLE, so a null name, an unknown parameter or a failed lookup cannot be
		// told apart from a real SIMPLE type.
		Type returnedValue = Type.SIMPLE;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null || valueDescriptor.getType() == null) {
					return returnedValue;
				}
				return valueDescriptor.getType();
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Get the absolute tolerance associated to the given parameter.
	 */
	public static String getTolaParameterName(SimpleDescriptor valueDescriptor) {

		if (valueDescriptor != null && isNotNull(valueDescriptor.getExtraCharacteristic(TOLA_PARAMETER))) {
			return valueDescriptor.getExtraCharacteristic(TOLA_PARAMETER);
		}
		// The tolerance and resolution getters return null when the characteristic is absent,
		// whereas getUnitParameterName returns NULL_STRING. Callers must handle both forms.
		return null;
	}

	/**
	 * Get the absolute tolerance associated to the given parameter.
	 */
	public static String getTolaParameterName(String parameterName) {

		String returnedValue = null;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				SimpleDescriptor svd = null;

				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					returnedValue = getTolaParameterName(svd);
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Get the relative tolerance associated to the given parameter.
	 */
	public static String getTolrParameterName(SimpleDescriptor valueDescriptor) {

		if (valueDescriptor != null && isNotNull(valueDescriptor.getExtraCharacteristic(TOLR_PARAMETER))) {
			return valueDescriptor.getExtraCharacteristic(TOLR_PARAMETER);
		}
		return null;
	}

	/**
	 * Get the relative tolerance associated to the given parameter.
	 */
	public static String getTolrParameterName(String parameterName) {

		String returnedValue = null;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				SimpleDescriptor svd = null;

				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					returnedValue = getTolrParameterName(svd);
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Get the resolution of the given parameter.
	 */
	public static String getResolutionParameterName(SimpleDescriptor valueDescriptor) {

		if (valueDescriptor != null && isNotNull(valueDescriptor.getExtraCharacteristic(RESOL_PARAMETER))) {
			return valueDescriptor.getExtraCharacteristic(RESOL_PARAMETER);
		}
		return null;
	}

	/**
	 * Get the resolution of the given parameter.
	 */
	public static String getResolutionParameterName(String parameterName) {

		String returnedValue = null;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				SimpleDescriptor svd = null;

				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					returnedValue = getResolutionParameterName(svd);
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the Title of the parameter.
	 */
	public static String getTitle(String parameterName) {

		String returnedValue = DEFAULT_STRING;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return returnedValue;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (svd == null || svd.getTitle() == null) {
					return returnedValue;
				}
				return svd.getTitle();

			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the Unit parameter of the given parameter.
	 */
	public static String getUnitParameterName(SimpleDescriptor svd) {

		if (svd != null && isNotNull(svd.getExtraCharacteristic(UNIT_PARAMETER))) {
			return svd.getExtraCharacteristic(UNIT_PARAMETER);
		}
		// Returns NULL_STRING, not null, when the characteristic is absent or blank.
		return NULL_STRING;
	}

	/**
	 * Gets the Unit parameter of the given parameter.
	 */
	public static String getUnitParameterName(String parameterName) {

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return NULL_STRING;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (svd != null) {
					return getUnitParameterName(svd);
				}

			} catch (ParameterException e) {
			}
		}
		return NULL_STRING;
	}

	/**
	 * Null, and any string equal to DEFAULT_STRING once trimmed, counts as the default.
	 */
	public static boolean isDefaultString(String evaluatedString) {
		if (evaluatedString != null) {
			return DEFAULT_STRING.equals(evaluatedString) || DEFAULT_STRING.equals(evaluatedString.trim());
		}
		return true;
	}

	/**
	 * Gets the Unit of the parameter.
	 */
	public static String getUnit(String parameterName) {

		String returnedValue = DEFAULT_STRING;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return returnedValue;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				// A blank unit is replaced by DEFAULT_STRING; a non-blank unit is returned
				// untrimmed.
				if (svd == null || svd.getUnit() == null || svd.getUnit().trim().equals("")) {
					return returnedValue;
				}
				return svd.getUnit();

			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the implementation String.
	 */
	public static String getImplementationAsString(String parameterName) {

		// Codes 1 to 4 have names. The undefined code 9 from getImplementation, and any other
		// value, give "UNKNOWN".
		switch (getImplementation(parameterName)) {
			case 1:
				return "FESA";
			case 2:
				return "GM";
			case 3:
				return "SLEQUIP";
			case 4:
				return "BISCOTO";
			default:
				return "UNKNOWN";
		}
	}

	/**
	 * Gets the implementation.
	 */
	public static int getImplementation(String parameterName) {

		String deviceName = parameterName;
		// 9 denotes an undefined implementation
		int returnedValue = 9;
		if (deviceName != null) {
			if (Parameters.isParameterName(deviceName)) {
				deviceName = Parameters.extractDeviceName(deviceName);
			}
			// Unlike most getters here, nothing around this lookup catches an exception, so
			// whatever it throws reaches the caller.
			DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(deviceName);

			if (deviceDescriptor != null) {
				returnedValue = deviceDescriptor.getImplementation();
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the description of the given parameter if it is a parameter name or of the device otherwise.
	 */
	public static String getDescription(String parameterName) {

		String returnedValue = DEFAULT_STRING;

		if (parameterName != null) {

			if (Parameters.isParameterName(parameterName)) {

				try {
					ValueDescriptor valueDescriptor = ParameterFactory.newInstance()
							.getValueDescriptor(parameterName);

					if (valueDescriptor == null) {
						return returnedValue;
					}

					SimpleDescriptor svd = null;

					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}

					if (svd == null || svd.getDescription() == null) {
						return returnedValue;
					}

					return svd.getDescription();
				} catch (ParameterException e) {
				}
			} else {
				DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(parameterName);
				// The device description is returned only when the device has a control property;
				// otherwise the result is DEFAULT_STRING. getFamillyName uses the same
				// control-property condition.
				if (deviceDescriptor != null && deviceDescriptor.getControlProperty() != null) {
					return deviceDescriptor.getDescription();
				}
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the name of the parameter specifying the min value of "value".
	 */
	public static String getMinParameterName(String parameterName) {

		String returnedValue = null;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance()
						.getValueDescriptor(parameterName);
				if (valueDescriptor != null) {
					SimpleDescriptor svd = null;

					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}

					if (svd != null) {
						// The raw characteristic is returned: null when it is absent, but a blank
						// value is passed on as is because it does not go through isNotNull.
						// getMaxParameterName behaves the same way.
						returnedValue = svd.getExtraCharacteristic(MIN_PARAMETER);
					}
				}
			} catch (Exception e) {

			}
		}
		return returnedValue;
	}

	/**
	 * Gets the name of the parameter specifying the max value of "value".
	 */
	public static String getMaxParameterName(String parameterName) {

		String returnedValue = null;

		if (parameterName != null) {
			try {

				ValueDescriptor valueDescriptor = ParameterFactory.newInstance()
						.getValueDescriptor(parameterName);
				if (valueDescriptor != null) {
					SimpleDescriptor svd = null;

					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}

					if (svd != null) {
						returnedValue = svd.getExtraCharacteristic(MAX_PARAMETER);
					}
				}
			} catch (Exception e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the lower value of the parameter.<br>
	 *
	 * @deprecated Use {@link #getMinValue(String, Selector)}, or {@link #getMinValue(String, Selector, boolean)}
	 * instead.
	 */
	@Deprecated
	public static double getMinValue(String parameterName) {
		// The deprecated overloads read with a null selector and never use the format fallback.
		return getMinValue(parameterName, null);
	}

	/**
	 * Gets the the lower value of the parameter.<br> The ParameterValue MIN_PARAMETER is used to dynamically get the
	 * value from the parameter depending on the selector.<br>
	 *
	 * @return the lower value or Double.NaN value if is not defined.
	 */
	public static double getMinValue(String parameterName, Selector selector) {

		return getMinValue(parameterName, selector, false);
	}

	/**
	 * Gets the the lower value of the parameter.<br> The ParameterValue MIN_PARAMETER is used to dynamically get the
	 * value from the parameter depending on the selector.<br>
	 *
	 * @param useFormatIfUndefined defines if the format pattern is used to define the min value.
	 * @return the lower value or Double.NaN if is not defined.
	 */
	public static double getMinValue(String parameterName, Selector selector, boolean useFormatIfUndefined) {

		double returnedValue = Double.NaN;
		SimpleDescriptor svd = null;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					if (svd != null) {
						returnedValue = svd.getMinValue();
					}
				}
			} catch (ParameterException e) {

			}
		}
		// This is the fallback when the descriptor gives no minimum. It first reads the parameter
		// named by MIN_PARAMETER with the selector and takes its field. If that value is null or
		// the field cannot be read, it asks parameterName itself for the minimum attached to its
		// value. Failures while creating or reading the MIN_PARAMETER parameter, including a value
		// that is not a MapParameterValue, reach the outer catch and leave NaN without trying the
		// second source.
		if (Double.isNaN(returnedValue)) {
			try {
				String minParameterName = getMinParameterName(parameterName);
				if (minParameterName != null) {
					Parameter minParameter = createParameter(minParameterName);
					MapParameterValue pv = (MapParameterValue) minParameter.getValue(selector).getValue();
					if (pv != null) {
						try {
							String fieldName = Parameters.extractPropertyField(minParameterName);
							// An empty field part is passed as null rather than "", so a
							// MIN_PARAMETER that names a whole property is read without a field
							// name.
							returnedValue = pv.getDouble(fieldName.equals("") ? null : fieldName);
						} catch (Exception e) {
							returnedValue = getMinValueForFESAParameter(parameterName, selector);
						}
					} else {
						returnedValue = getMinValueForFESAParameter(parameterName, selector);
					}
				} else {
					returnedValue = getMinValueForFESAParameter(parameterName, selector);
				}

			} catch (Exception e) {

			}
		}

		// get the formated value if specified
		if (useFormatIfUndefined && Double.isNaN(returnedValue)) {
			if (svd != null) {
				// The lower bound from the format is the negated upper bound, so "######0.00"
				// gives -9999999.99 and a null pattern gives -0.0. svd is only set when the
				// descriptor lookup above succeeded, so after a failed lookup the result stays NaN
				// even with useFormatIfUndefined.
				returnedValue = -getFormatedMaxValue(svd.getFormatPattern());
			}
		}

		return returnedValue;
	}

	/**
	 * Gets the greatest value from the given format.
	 */
	private static double getFormatedMaxValue(String format) {
		// Builds the largest number the pattern can show: every character except '.' and '-'
		// becomes '9', '.' is kept and '-' is dropped. Example: "######0.00" gives "9999999.99",
		// so 9999999.99; "-#0.0" gives "99.9". A null pattern gives 0.0.
		String localFormat = format;

		if (localFormat == null) {
			return 0.0;
		}

		localFormat = localFormat.trim();
		StringBuffer sbFormat = new StringBuffer("");
		for (int i = 0; i < localFormat.length(); i++) {
			if (localFormat.charAt(i) == '.') {
				sbFormat.append(".");
			} else if (localFormat.charAt(i) != '-') {
				sbFormat.append("9");
			}

		}
		// A pattern that trims to nothing, or keeps more than one '.', does not parse here.
		// Double.valueOf then throws NumberFormatException, and neither getMinValue nor
		// getMaxValue catches it around this call.
		return Double.valueOf(sbFormat.toString());
	}

	/**
	 * Reads parameterName live with the selector and asks its value for the minimum of the field
	 * named in parameterName, or of the whole value when there is no field part. Any failure,
	 * including a value that is not a MapParameterValue, yields NaN.
	 */
	private static double getMinValueForFESAParameter(String parameterName, Selector selector) {
		double returnedValue = Double.NaN;
		try {
			Parameter parameter = createParameter(parameterName);
			MapParameterValue pv = (MapParameterValue) parameter.getValue(selector).getValue();
			if (pv != null) {
				String fieldName = Parameters.extractPropertyField(parameterName);
				returnedValue = pv.getMinValue(fieldName.equals("") ? null : fieldName);
			}
		} catch (Exception e) {

		}
		return returnedValue;
	}

	/**
	 * Gets the higher value of the parameter.<br>
	 *
	 * @deprecated Use {@link #getMaxValue(String, Selector)}, or {@link #getMaxValue(String, Selector, boolean)}
	 * instead.
	 */
	@Deprecated
	public static double getMaxValue(String parameterName) {
		return getMaxValue(parameterName, null);
	}

	/**
	 * Gets the the higher value of the parameter.<br> The ParameterValue MAX_PARAMETER is used to dynamically get the
	 * value from the parameter depending on the selector.<br>
	 *
	 * @return the higher value or Double.NaN if is not defined.
	 */
	public static double getMaxValue(String parameterName, Selector selector) {

		return getMaxValue(parameterName, selector, false);
	}

	/**
	 * Gets the the higher value of the parameter.<br> The ParameterValue MAX_PARAMETER is used to dynamically get the
	 * value from the parameter depending on the selector.<br>
	 *
	 * @param useFormatIfUndefined defines if the format pattern is used to define the max value.
	 * @return the higher value or Double.NaN if is not defined.
	 */
	public static double getMaxValue(String parameterName, Selector selector, boolean useFormatIfUndefined) {

		double returnedValue = Double.NaN;
		SimpleDescriptor svd = null;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					if (svd != null) {
						returnedValue = svd.getMaxValue();
					}
				}
			} catch (ParameterException e) {

			}
		}
		// This follows the same fallback order as getMinValue, using MAX_PARAMETER and the maximum
		// attached to the value.
		if (Double.isNaN(returnedValue)) {
			try {
				String maxParameterName = getMaxParameterName(parameterName);
				if (maxParameterName != null) {
					Parameter maxParameter = createParameter(maxParameterName);
					MapParameterValue pv = (MapParameterValue) maxParameter.getValue(selector).getValue();
					if (pv != null) {
						try {
							String fieldName = Parameters.extractPropertyField(maxParameterName);
							returnedValue = pv.getDouble(fieldName.equals("") ? null : fieldName);
						} catch (Exception e) {
							returnedValue = getMaxValueForFESAParameter(parameterName, selector);
						}
					} else {
						returnedValue = getMaxValueForFESAParameter(parameterName, selector);
					}
				} else {
					returnedValue = getMaxValueForFESAParameter(parameterName, selector);
				}

			} catch (Exception e) {
			}
		}
		// get the formated value if specified
		if (useFormatIfUndefined && Double.isNaN(returnedValue)) {
			if (svd != null) {
				// Unlike the minimum, the format bound is used as is: "######0.00" gives
				// 9999999.99 and a null pattern gives 0.0.
				returnedValue = getFormatedMaxValue(svd.getFormatPattern());
			}
		}

		return returnedValue;
	}

	/**
	 * Mirror of getMinValueForFESAParameter for the maximum: any failure yields NaN.
	 */
	private static double getMaxValueForFESAParameter(String parameterName, Selector selector) {
		double returnedValue = Double.NaN;
		try {
			Parameter parameter = createParameter(parameterName);
			MapParameterValue pv = (MapParameterValue) parameter.getValue(selector).getValue();
			if (pv != null) {
				String fieldName = Parameters.extractPropertyField(parameterName);
				returnedValue = pv.getMaxValue(fieldName.equals("") ? null : fieldName);
			}
		} catch (Exception e) {

		}
		return returnedValue;
	}

	// Utility method to create parameter
	private static Parameter createParameter(String parameterName) throws ParameterException {

		return ParameterFactory.newInstance().newParameter(new ParameterUrlImpl(RDA + parameterName));
	}

	/**
	 * Determine whether a simple parameter is saveable.
	 *
	 * @param parameterName the name of the parameter.
	 * @return true if the parameter can be saved, false otherwise.
	 */
	public static boolean isSaveable(String parameterName) {

		boolean returnedValue = false;

		if (parameterName != null) {

			try {

				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return returnedValue;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (svd == null) {
					return returnedValue;
				}
				return svd.isSaveable();
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Determine whether the full parameter name is restorable.
	 *
	 * @param parameterName the name of the parameter.
	 * @return true if the parameter can be restored, false otherwise.
	 */
	public static boolean isRestorable(String parameterName) {

		if (parameterName != null) {

			try {
				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(
						parameterName);

				if (parameterDescriptor == null) {
					return false;
				}

				// IS_RESTORABLE is read from the parameter descriptor, not the value descriptor,
				// and is false when absent, blank or anything but "true".
				if (isNotNull(parameterDescriptor.getExtraCharacteristic(IS_RESTORABLE))) {
					return parameterDescriptor.getExtraCharacteristic(IS_RESTORABLE).equals(Boolean.TRUE.toString());
				} else {
					return false;
				}
			} catch (ParameterException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Determine whether a simple parameter is a constant.
	 *
	 * @param parameterName the name of the parameter.
	 * @return true if the parameter is a constant, false otherwise.
	 */
	public static boolean isConstant(String parameterName) {

		boolean returnedValue = false;

		if (parameterName != null) {
			try {

				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return returnedValue;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (svd == null) {
					return returnedValue;
				}
				return svd.isConstant();
			} catch (ParameterException e) {
			}
		}
		return returnedValue;

	}

	/**
	 * Determine whether the given descriptor is constant.
	 */
	public static final boolean isConstant(ValueDescriptor vd) {
		if (vd == null)
			return false;

		return vd.isConstant();
	}

	/**
	 * Determine whether a simple parameter is filterable.
	 *
	 * @param parameterName the name of the parameter.
	 * @return true if the parameter is filterable, false otherwise.
	 */
	public static boolean isFilterable(String parameterName) {

		boolean returnedValue = false;

		if (parameterName != null) {
			try {

				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return returnedValue;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (svd == null) {
					return returnedValue;
				}
				return svd.isFilterable();
			} catch (ParameterException e) {
			}
		}
		return returnedValue;

	}

	/**
	 * Return the length of the array or <code>1</code> if this is a simple parameter.
	 */
	public static int getLength(String parameterName) {
		// 1 is also returned when the lookup fails or the field is not found, so a failure looks
		// the same as a simple parameter.
		int returnedValue = 1;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return returnedValue;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (svd == null) {
					return returnedValue;
				}
				return svd.getLength();
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the format pattern String of the parameter.<br>
	 *
	 * @return the format patter or "######0.00" if it is not defined.
	 */
	public static String getFormatPattern(String parameterName) {

		// This default applies only to this getter. getMinValue and getMaxValue read
		// svd.getFormatPattern() directly, so a null pattern gives them 0.0 rather than the bound
		// of this default.
		String returnedValue = SimpleDescriptor.DEFAULT_DECIMAL_FORMAT;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return returnedValue;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (svd == null || svd.getFormatPattern() == null) {
					return returnedValue;
				}
				return svd.getFormatPattern();

			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Get the ValueType of the argument if it is a SimpleDescriptor
	 *
	 * @param parameterName the name of the parameter.
	 * @return the value type.
	 */
	public static ValueType getValueType(String parameterName) {

		ValueType returnedValue = ValueType.UNDEFINED;

		if (parameterName != null) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return returnedValue;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}
				if (svd == null || svd.getValueType() == null) {
					return returnedValue;
				}
				return svd.getValueType();

			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Determine whether the parameter has discrete value.<br>
	 *
	 * @return true if the parameter value is discrete, false otherwise.
	 */
	public static boolean isDiscrete(String parameterName) {
		boolean returnedValue = false;

		if (parameterName != null) {
			try {

				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return returnedValue;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (svd == null) {
					return returnedValue;
				}
				return svd.isDiscrete();
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the bit pattern of the parameter.<br>
	 */
	public static BitPattern getBitPattern(String parameterName) {
		if (parameterName != null) {
			try {

				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return null;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}
				if (svd == null) {
					return null;
				}
				return svd.getBitPattern();

			} catch (ParameterException e) {
			}
		}
		return null;
	}

	/**
	 * Gets the number of bit pattern fields of the parameter.<br> Note that for ENUM value type, this method returns
	 * 1.
	 */
	public static int getFieldCount(String parameterName) {

		int returnedValue = 0;

		if (parameterName != null) {
			try {

				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return returnedValue;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (svd == null) {
					return returnedValue;
				}

				// ENUM always counts as one field. Otherwise the count is the bit pattern size, or
				// 0 when there is no bit pattern.
				if (svd.getValueType().equals(ValueType.ENUM)) {
					return 1;
				}

				BitPattern bp = svd.getBitPattern();
				if (bp == null) {
					return returnedValue;
				}
				return bp.size();
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the list of all the possible values for the given bit field or ENUM value.<br>
	 */
	public static String[] getFieldItems(String parameterName, int fieldIndex) {
		String[] returnedValue = new String[0];

		if (parameterName != null) {
			try {

				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return returnedValue;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (svd == null) {
					return returnedValue;
				}

				// For ENUM, fieldIndex is ignored and only the items the descriptor reports as
				// settable are listed, in the iteration order of values().
				if (svd.getValueType().equals(ValueType.ENUM)) {

					// Case of ENUM
					EnumType enumType = svd.getEnumType();
					if (enumType != null) {
						Set<EnumItem> items = enumType.values();
						if (items != null) {
							List<String> fields = new LinkedList<String>();

							for (EnumItem enumItem : items) {

								if (svd.isSettable(enumItem)) {
									fields.add(enumItem.getString());
								}
							}
							return fields.toArray(new String[fields.size()]);
						}
					}
					return returnedValue;
				}

				BitPattern bp = svd.getBitPattern();
				if (bp == null) {
					return returnedValue;
				}
				return bp.getFieldItems(fieldIndex);
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the list of all the possible values for the given bit field.
	 *
	 * @param fieldName of the field for which the values are wanted
	 * @return a String array containing all the possible values or an empty for the simple parameter.
	 */
	public static String[] getFieldItems(String parameterName, String fieldName) {

		String[] returnedValue = new String[0];

		if (parameterName != null) {
			try {

				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return returnedValue;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (svd == null) {
					return returnedValue;
				}

				// For ENUM, fieldName is ignored and every enum string is listed, settable or not,
				// unlike getFieldItems(String, int).
				if (svd.getValueType().equals(ValueType.ENUM)) {

					// Case of ENUM
					EnumType enumType = svd.getEnumType();
					if (enumType != null) {
						Collection<String> s = enumType.valueStrings();
						return s.toArray(new String[s.size()]);
					}
					return returnedValue;
				}

				BitPattern bp = svd.getBitPattern();
				if (bp == null) {
					return returnedValue;
				}
				return bp.getFieldItems(fieldName);
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the field names of the Discrete value type.
	 *
	 * @param parameterName the name of the parameter.
	 * @return a String array containing the field names. If no description could be preparred, an empty array is
	 * returned.
	 */
	public static String[] getFieldNames(String parameterName) {

		String[] returnedValue = new String[0];

		if (parameterName != null) {

			try {

				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				if (valueDescriptor == null) {
					return returnedValue;
				}

				SimpleDescriptor svd = null;

				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					svd = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (svd == null) {
					return returnedValue;
				}

				// The bit pattern takes precedence. ENUM and ENUM_SET without one yield a single
				// name, the descriptor title, which may itself be null.
				BitPattern bp = svd.getBitPattern();
				if (bp != null) {
					return bp.getFieldNames();
				}

				if (svd.getValueType().equals(ValueType.ENUM) || svd.getValueType().equals(ValueType.ENUM_SET)) {
					// Case of ENUM
					return new String[]{svd.getTitle()};
				}
				return returnedValue;
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Returns the names of the fields of the given Map.
	 *
	 * @param parameterName of the simple parameter whose map is wanted
	 * @return a String array containing the field names or an empty for the simple parameter.
	 */
	public static String[] getMapPropertyFieldNames(String parameterName) {
		String[] returnedValue = new String[0];

		if (parameterName != null) {
			try {

				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				// Only MAP parameters have field names; a SIMPLE parameter or a failed lookup
				// yields an empty array.
				if (valueDescriptor == null || !valueDescriptor.getType().equals(Type.MAP)) {
					return returnedValue;
				}
				return ((MapDescriptor) valueDescriptor).getNames();
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the associated control property.
	 */
	public static String getControlProperty(String parameterName) {

		String returnedValue = "";

		if (parameterName != null) {
			String deviceName = parameterName;
			if (Parameters.isParameterName(parameterName)) {
				deviceName = Parameters.extractDeviceName(parameterName);
			}
			DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(deviceName);

			if (deviceDescriptor != null && deviceDescriptor.getControlProperty() != null) {
				returnedValue = deviceDescriptor.getControlProperty();
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the associated reset property.
	 */
	public static String getResetProperty(String parameterName) {

		String returnedValue = "";

		if (parameterName != null) {
			String deviceName = parameterName;
			if (Parameters.isParameterName(parameterName)) {
				deviceName = Parameters.extractDeviceName(parameterName);
			}
			DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(deviceName);

			if (deviceDescriptor != null && deviceDescriptor.getResetProperty() != null) {
				returnedValue = deviceDescriptor.getResetProperty();
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the Familly name.
	 */
	public static String getFamillyName(String parameterName) {

		if (parameterName != null) {
			String deviceName = parameterName;
			if (Parameters.isParameterName(parameterName)) {
				deviceName = Parameters.extractDeviceName(parameterName);
			}
			DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(deviceName);

			if (deviceDescriptor != null && deviceDescriptor.getControlProperty() != null) {
				return deviceDescriptor.getFamilyName();
			}
		}
		return DEFAULT_STRING;
	}

	/**
	 * Gets the TGM name.
	 */
	public static String getTgmName(String parameterName) {

		String returnedValue = "";

		if (parameterName != null) {
			String deviceName = parameterName;
			if (Parameters.isParameterName(parameterName)) {
				deviceName = Parameters.extractDeviceName(parameterName);
			}
			DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(deviceName);

			if (deviceDescriptor != null && deviceDescriptor.getTgmName() != null) {
				returnedValue = deviceDescriptor.getTgmName();
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the Accelerator name.
	 */
	public static String getAccelerator(String parameterName) {

		String returnedValue = "";

		if (parameterName != null) {
			String deviceName = parameterName;
			if (Parameters.isParameterName(parameterName)) {
				deviceName = Parameters.extractDeviceName(parameterName);
			}
			DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(deviceName);

			if (deviceDescriptor != null && deviceDescriptor.getLogicalLocation() != null) {
				returnedValue = deviceDescriptor.getLogicalLocation();
			}
		}
		return returnedValue;
	}

	/**
	 * Gets the status property.
	 */
	public static String getStatusProperty(String parameterName) {
		String returnedValue = "";

		if (parameterName != null) {
			String deviceName = parameterName;
			if (Parameters.isParameterName(parameterName)) {
				deviceName = Parameters.extractDeviceName(parameterName);
			}
			DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(deviceName);

			if (deviceDescriptor != null && deviceDescriptor.getStatusProperty() != null) {
				returnedValue = deviceDescriptor.getStatusProperty();
			}
		}
		return returnedValue;
	}

	/**
	 * Get the value of the specified characteristic.
	 *
	 * @param parameterName   the name of the parameter, must be a simple parameter.
	 * @param characteristicName the name of the characteristic which need to be checked.
	 * @return the value of the characteristic in a boolean format. If the characteristic is not defined or in case of
	 * problem, false is returned by default.
	 */
	public static boolean getValueDescriptorCharacteristicAsBoolean(String parameterName, String characteristicName) {

		boolean returnedValue = false;

		String characteristicValue = getValueDescriptorCharacteristicAsString(parameterName, characteristicName);

		// Exact, case-sensitive comparison with "true". A null value, from an absent
		// characteristic or a failed lookup, gives false.
		if (characteristicValue != null) {
			returnedValue = characteristicValue.equals(Boolean.TRUE.toString());
		}
		return returnedValue;
	}

	/**
	 * Get the value of the specified characteristic.
	 *
	 * @param parameterName   the name of the parameter, must be a simple parameter.
	 * @param characteristicName the name of the characteristic which need to be checked.
	 * @return the value of the characteristic. If the characteristic is not defined or in case of problem, null is
	 * returned.
	 */
	public static String getValueDescriptorCharacteristicAsString(String parameterName, String characteristicName) {

		String returnedValue = null;

		if (parameterName != null) {
			try {

				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);

				SimpleDescriptor svd = null;

				if (valueDescriptor != null) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						svd = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						svd = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				if (svd != null) {
					// Returns the raw characteristic, blank values included; it is not passed
					// through isNotNull.
					returnedValue = svd.getExtraCharacteristic(characteristicName);
				}
			} catch (ParameterException e) {
			}

		}
		return returnedValue;
	}

	/**
	 * Get the value of the specified characteristic in a boolean format. If the characteristic is not defined or in
	 * case of problem, false is returned by default.
	 */
	public static boolean getParameterDescriptorCharacteristicAsBoolean(String parameterName, String characteristicName) {

		boolean returnedValue = false;

		String characteristicValue = getParameterDescriptorCharacteristicAsString(parameterName, characteristicName);
		if (characteristicValue != null) {
			returnedValue = characteristicValue.equals(Boolean.TRUE.toString());
		}
		return returnedValue;
	}

	/**
	 * Get the value of the specified characteristic. If the characteristic is not defined or in case of problem, null
	 * is returned.
	 */
	public static String getParameterDescriptorCharacteristicAsString(String parameterName, String characteristicName) {

		String returnedValue = null;

		if (parameterName != null) {
			try {

				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(
						parameterName);

				if (parameterDescriptor != null) {
					// Reads from the parameter descriptor rather than the value descriptor, and
					// returns the value raw and untrimmed.
					returnedValue = parameterDescriptor.getExtraCharacteristic(characteristicName);
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * Treats null and whitespace-only strings alike, so a characteristic set to "  " counts as
	 * absent and the getters fall back to their defaults.
	 */
	private static boolean isNotNull(String evaluatedString) {
		return evaluatedString != null && !evaluatedString.trim().equals("");
	}
}
