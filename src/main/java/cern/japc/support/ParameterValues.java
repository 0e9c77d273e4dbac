package cern.japc.support;

import cern.japc.AcquiredParameterValue;
import cern.japc.EnumItem;
import cern.japc.EnumItemSet;
import cern.japc.FailSafeParameterValue;
import cern.japc.MapDescriptor;
import cern.japc.MapParameterValue;
import cern.japc.ObjectParameterValue;
import cern.japc.ParameterValue;
import cern.japc.Parameters;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.SimpleValueControlStatus;
import cern.japc.SimpleValueStatus;
import cern.japc.Type;
import cern.japc.ValueStatus;
import cern.japc.ValueType;

import java.lang.reflect.Array;
import java.util.Iterator;

/**
 * A helper class for dealing with ParameterValue and derived classes.
 */

public class ParameterValues {
	private static final String NULL_STRING = "";
	private static final int INVALID_ARRAY_INDEX = -1;
	
	/**
	 * Only static helpers, so no instances are created.
	 */
	private ParameterValues() {}
	
	/**
	 * Transforms value of the provided parameter value into string(s). Value can be of the <code>SIMPLE</code> type
	 * or contain a number of <code>SIMPLE</code> types as its fields, i.e. type <code>MAP</code>. 
	 * If SIMPLE type, then the <code>propertyFieldName</code> parameter is ignored.
	 * 
	 * Values are transformed to strings using either method <code>getStrings()</code> for SIMPLE types or
	 * method <code>getStrings(String fieldName)</code> for MAP types.
	 * 
	 * 
	 * @param parameterValue 	value to be converted into string(s)
	 * @param propertyFieldName i.e. for MAP types the field name, otherwise ignored
	 * @return String values of the provided parameter value
	 * 
	 */
	public static String[] getValueAsStrings(AcquiredParameterValue parameterValue, String propertyFieldName) {
		// Stays empty for a null value, a type other than SIMPLE or MAP, or a MAP with a null or
		// empty field name.
		String[] returnedValues = new String[0];
		// SIMPLE type
		if(parameterValue != null && parameterValue.getValue() != null) {
			if(parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				returnedValues = ((SimpleParameterValue)parameterValue.getValue()).getStrings();
			}
			else if(parameterValue.getValue().getType().equals(Type.MAP) && propertyFieldName != null && !propertyFieldName.equals("")) {
				returnedValues = ((MapParameterValue)parameterValue.getValue()).getStrings(propertyFieldName);
			}
		}
		return returnedValues;
	}
	
	/**
	 * Returns Integer.MIN_VALUE when no value can be read, which cannot be told apart from a real
	 * Integer.MIN_VALUE. MAP values need a non-empty field name.
	 */
	public static int getValueAsInt(AcquiredParameterValue parameterValue, String propertyFieldName) {
		if(parameterValue != null && parameterValue.getValue() != null) {
			if(parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				return ((SimpleParameterValue)parameterValue.getValue()).getInt();
			}
			else if(parameterValue.getValue().getType().equals(Type.MAP) && propertyFieldName != null && !propertyFieldName.equals("")) {
				return ((MapParameterValue)parameterValue.getValue()).getInt(propertyFieldName);
			}
		}
		return Integer.MIN_VALUE;
	}
	
	/**
	 * The fallback is Integer.MIN_VALUE widened to long, under the same conditions as
	 * getValueAsInt.
	 */
	public static long getValueAsLong(AcquiredParameterValue parameterValue, String propertyFieldName) {
		if(parameterValue != null && parameterValue.getValue() != null) {
			if(parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				return ((SimpleParameterValue)parameterValue.getValue()).getLong();
			}
			else if(parameterValue.getValue().getType().equals(Type.MAP) && propertyFieldName != null && !propertyFieldName.equals("")) {
				return ((MapParameterValue)parameterValue.getValue()).getLong(propertyFieldName);
			}
		}
		return Integer.MIN_VALUE;		
	}	

	/**
	 * Returns NaN for a null value, an unsupported type, or a MAP without a field name.
	 */
	public static double getValueAsDouble(AcquiredParameterValue parameterValue, String propertyFieldName) {
		if(parameterValue != null && parameterValue.getValue() != null) {
			if(parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				return ((SimpleParameterValue)parameterValue.getValue()).getDouble();
			}
			else if(parameterValue.getValue().getType().equals(Type.MAP) && propertyFieldName != null && !propertyFieldName.equals("")) {
				return ((MapParameterValue)parameterValue.getValue()).getDouble(propertyFieldName);
			}
		}
		return Double.NaN;
	}

	/**
	 * Returns Float.NaN under the same conditions as getValueAsDouble.
	 */
	public static float getValueAsFloat(AcquiredParameterValue parameterValue, String propertyFieldName) {
		if(parameterValue != null && parameterValue.getValue() != null) {
			if(parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				return ((SimpleParameterValue)parameterValue.getValue()).getFloat();
			}
			else if(parameterValue.getValue().getType().equals(Type.MAP) && propertyFieldName != null && !propertyFieldName.equals("")) {
				return ((MapParameterValue)parameterValue.getValue()).getFloat(propertyFieldName);
			}
		}
		return Float.NaN;
	}

	/**
	 * The fallback false cannot be told apart from a real false value.
	 */
	public static boolean getValueAsBoolean(AcquiredParameterValue parameterValue, String propertyFieldName) {
		if(parameterValue != null && parameterValue.getValue() != null) {
			if(parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				return ((SimpleParameterValue)parameterValue.getValue()).getBoolean();
			}
			else if(parameterValue.getValue().getType().equals(Type.MAP) && propertyFieldName != null && !propertyFieldName.equals("")) {
				return ((MapParameterValue)parameterValue.getValue()).getBoolean(propertyFieldName);
			}
		}
		return false;
	}

	public static String getUnit(AcquiredParameterValue parameterValue, String propertyFieldName) {
		if(parameterValue != null && parameterValue.getValue() != null) {
			if(parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				return ((SimpleParameterValue)parameterValue.getValue()).getUnit();
			}
			else if(parameterValue.getValue().getType().equals(Type.MAP) && propertyFieldName != null && !propertyFieldName.equals("")) {
				// Only the MAP lookup is guarded. A failure there yields "", while exceptions from
				// the SIMPLE branch reach the caller.
				try {
					return ((MapParameterValue)parameterValue.getValue()).getUnit(propertyFieldName);
				} catch(RuntimeException e) {
					// do nothing here - empty string will be returned
				}
			}
		}
		return "";
	}

	
	public static double getMinValue(AcquiredParameterValue parameterValue, String propertyFieldName) {
		if(parameterValue != null && parameterValue.getValue() != null) {
			if(parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				return ((SimpleParameterValue)parameterValue.getValue()).getMinValue();
			}
			else if(parameterValue.getValue().getType().equals(Type.MAP) && propertyFieldName != null && !propertyFieldName.equals("")) {
				// A failing MAP lookup yields NaN. Exceptions from the SIMPLE branch are not
				// caught.
				try {
					return ((MapParameterValue)parameterValue.getValue()).getMinValue(propertyFieldName);
				} catch(RuntimeException e) {
					// do nothing here - NaN will be returned
				}
			}
		}
		return Double.NaN;
	}

	public static double getMaxValue(AcquiredParameterValue parameterValue, String propertyFieldName) {
		if(parameterValue != null && parameterValue.getValue() != null) {
			if(parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				return ((SimpleParameterValue)parameterValue.getValue()).getMaxValue();
			}
			else if(parameterValue.getValue().getType().equals(Type.MAP) && propertyFieldName != null && !propertyFieldName.equals("")) {
				// A failing MAP lookup yields NaN. Exceptions from the SIMPLE branch are not
				// caught.
				try {
					return ((MapParameterValue)parameterValue.getValue()).getMaxValue(propertyFieldName);
				} catch(RuntimeException e) {
					// do nothing here - NaN will be returned
				}
			}
		}
		return Double.NaN;
	}
	
	/**
	 * Returns string of the field value of a field item in the bit pattern description.
	 * 
	 * Only simple map fields are supported.
	 * 
	 * @param parameterValue Acquired fail safe parameter value
	 * @param fieldIndex field item index within the bit pattern description
	 * @param propertyFieldName name of the field within the map
	 * @return string representation of the field item value in the bit pattern  
	 * 
	 */
	public static String getFieldValue(FailSafeParameterValue parameterValue, int fieldIndex, String propertyFieldName) {
		// -1 selects all elements of an array field.
		return getFieldValue(parameterValue, fieldIndex, propertyFieldName, INVALID_ARRAY_INDEX);
	}
	
	/**
	 * Returns string of the field value of a field item in the bit pattern description.
	 * 
	 * Only simple map fields are supported.
	 * 
	 * @param parameterValue Acquired fail safe parameter value
	 * @param fieldIndex field item index within the bit pattern description
	 * @param propertyFieldName name of the field within the map
	 * @param valueIndex index of the field array
	 * @return string representation of the field item value in the bit pattern  
	 * 
	 */
	public static String getFieldValue(FailSafeParameterValue parameterValue, int fieldIndex, String propertyFieldName, int valueIndex) {
		if(parameterValue != null) {
			if(parameterValue.getValue() != null) {
				// The cast makes Java pick the AcquiredParameterValue overload at compile time.
				// Without it this call would resolve to the same FailSafeParameterValue method and
				// recurse without end.
				return getFieldValue((AcquiredParameterValue)parameterValue, fieldIndex, propertyFieldName, valueIndex); 
			}
			else if(parameterValue.getException() != null) {
				// With no value but a recorded exception, the exception's message is shown in
				// place of the field. When neither is present the result is "-", and a null
				// argument gives "".
				return parameterValue.getException().getMessage();
			}
			return "-";
		}
		return "";
	}
	
	/**
	 * Returns string of the field item value in the bit pattern description,
	 * using the field name extracted from the parameter name.
	 * 
	 * @param parameterValue Acquired parameter value
	 * @param fieldIndex field item index within the bit pattern description
	 * @return string representation of the field item value in the bit pattern  
	 * 
	 */
	public static String getFieldValue(AcquiredParameterValue parameterValue, int fieldIndex) {
		if(parameterValue != null) {
			// The field name is taken from the parameter's own name, so that name must carry a
			// property field for a MAP lookup to succeed.
			return getFieldValue(parameterValue, fieldIndex, Parameters.extractPropertyField(parameterValue.getParameterName()));
		}
		return "";
	}
	
	/**
	 * Returns string of the field item value in the bit pattern description.
	 * 
	 * Only simple map fields are supported.
	 * 
	 * @param parameterValue Acquired parameter value
	 * @param fieldIndex field item index within the bit pattern description
	 * @param propertyFieldName name of the field within the map
	 * @return string representation of the field item value in the bit pattern
	 * 
	 */
	public static String getFieldValue(AcquiredParameterValue parameterValue, int fieldIndex, String propertyFieldName) {
		return getFieldValue(parameterValue, fieldIndex, propertyFieldName, INVALID_ARRAY_INDEX);
	}
	
	/**
	 * Returns string of the field item value in the bit pattern description.
	 * 
	 * Only simple map fields are supported.
	 * 
	 * @param parameterValue Acquired parameter value
	 * @param fieldIndex field item index within the bit pattern description
	 * @param propertyFieldName name of the field within the map
	 * @param valueIndex index of the field array
	 * @return string representation of the field item value in the bit pattern
	 * 
	 */
	public static String getFieldValue(AcquiredParameterValue parameterValue, int fieldIndex, String propertyFieldName, int valueIndex) {
		// Any exception in this method becomes an "ERROR: " string and is never thrown. That
		// includes a value that is not a MapParameterValue or a descriptor that is not a
		// MapDescriptor.
		try {
			if(parameterValue == null || parameterValue.getValue() == null)
				return "";
	
			MapParameterValue mapParameterValue = (MapParameterValue)parameterValue.getValue();
			int valueIndexLocal = valueIndex;
		
			// try to use descriptor for bit patterns or other attributes
			if(parameterValue.getDescriptor() != null) {
			
				// The descriptor must be a MapDescriptor. A null result means the field is not
				// described, and the raw string path below is used.
				SimpleDescriptor simpleDescriptor = ((MapDescriptor)parameterValue.getDescriptor()).get(propertyFieldName); 
				if(simpleDescriptor != null) {
					ValueType valueType = simpleDescriptor.getValueType();
					
					// get discrete function(s)
					if(valueType.equals(ValueType.DISCRETE_FUNCTION) || valueType.equals(ValueType.DISCRETE_FUNCTION_LIST)) {
						double[] values = mapParameterValue.getDoubles(propertyFieldName);
						
						StringBuffer sb = new StringBuffer(" Function(s) raw data: [");
						// At most 100 points are written. For 150 values the text ends "...(50
						// values remaining)]". For [1.0, 2.0, 3.0] it is " Function(s) raw data:
						// [1.0, 2.0, 3.0]", leading space included.
						int maxPoints = Math.min(values.length, 100);
						for(int i = 0; i < maxPoints; i++) {
							sb.append(values[i]);
							if(i < maxPoints-1) {
								sb.append(", ");
							} else if(i == maxPoints-1 && maxPoints < values.length) {
								sb.append("...(" + (values.length - maxPoints) + " values remaining)");
							}
						}
						sb.append("]");
						return sb.toString();
					}	
					
					// check for sets
					if(simpleDescriptor.getValueType() == ValueType.ENUM_SET) {
						
						EnumItemSet enumItemSet = mapParameterValue.getEnumItemSet(propertyFieldName);
						
						StringBuilder sb = new StringBuilder();
						Iterator<EnumItem> iter = enumItemSet.iterator();
						while(iter.hasNext()) { 
							if(sb.length() > 0) { sb.append(", "); }
							EnumItem enumItem = iter.next();
							sb.append(enumItem.getString());						
						}
						
						// An empty set gives "[]". Items are joined in iterator order, e.g. "[A,
						// B]".
						return "[" + sb.toString() + "]";
					}
					
					// check for bit pattern
					if(simpleDescriptor.getBitPattern() != null && simpleDescriptor.getBitPattern().size() > 0) {
						// decode field
						if(!simpleDescriptor.getValueType().isScalar()) {
							// if array, handle each element
							if(valueIndexLocal == INVALID_ARRAY_INDEX) {
								StringBuffer returnedValue = new StringBuffer();
								for(int i = 0; i < mapParameterValue.getLength(propertyFieldName); i++) {
									if(i > 0) { returnedValue.append(", "); }
									returnedValue.append(simpleDescriptor.getBitPattern().decodeFieldItem(fieldIndex, mapParameterValue.getLongs(propertyFieldName)[i]));
								}
								return returnedValue.toString();
							}
							else {
								// single element
								if(valueIndexLocal < 0 || valueIndexLocal >= mapParameterValue.getLength(propertyFieldName)) {
									valueIndexLocal = 0;
								}
								return simpleDescriptor.getBitPattern().decodeFieldItem(fieldIndex, mapParameterValue.getLongs(propertyFieldName)[valueIndexLocal]);
							}
						}
						// Scalar fields decode the single long value, and the index is ignored.
						return simpleDescriptor.getBitPattern().decodeFieldItem(fieldIndex, mapParameterValue.getLong(propertyFieldName));
					}
				}
			}
		
			// if not yet handled, get raw string
			if(valueIndexLocal == INVALID_ARRAY_INDEX) {
				return mapParameterValue.getString(propertyFieldName);
			}
			else {
				// This index is not clamped, so its range is whatever getString(field, index)
				// accepts.
				return mapParameterValue.getString(propertyFieldName, valueIndexLocal);
			}
		} catch (Exception ex) {
			return "ERROR: " + ex;
		}
	}
	
	
	/**
	 * Returns value status for the field item value in the bit pattern description.
	 * 
	 * Only simple map fields are supported.
	 * 
	 * @param parameterValue Acquired parameter value
	 * @param fieldIndex field item index within the bit pattern description
	 * @param propertyFieldName name of the field within the map
	 * @return value status of the field item in the bit pattern, or the status of the parameter value
	 * 
	 */
	public static ValueStatus getFieldStatus(AcquiredParameterValue parameterValue, int fieldIndex, String propertyFieldName) {
		return getFieldStatus(parameterValue, fieldIndex, propertyFieldName, INVALID_ARRAY_INDEX);
	}
	
	/**
	 * Returns value status for the field item value in the bit pattern description.
	 * 
	 * Only simple map fields are supported.
	 * 
	 * @param parameterValue Acquired parameter value
	 * @param fieldIndex field item index within the bit pattern description
	 * @param propertyFieldName name of the field within the map
	 * @param valueIndex index of the field array
	 * @return value status of the field item in the bit pattern, or the status of the parameter value
	 * 
	 */
	public static ValueStatus getFieldStatus(AcquiredParameterValue parameterValue, int fieldIndex, String propertyFieldName, int valueIndex) {

		ValueStatus valueStatus = ValueStatus.UNDEFINED;
		
		if(parameterValue != null) {

			// try to get bit pattern status
			if(parameterValue.getValue() != null) {
				int valueIndexLocal = valueIndex;

				// The cast and length lookup sit outside the try below. A non-MAP value or a
				// failing lookup therefore reaches the caller. An out-of-range index is clamped to
				// 0 for array fields.
				if(valueIndexLocal < 0 || valueIndexLocal >= ((MapParameterValue)parameterValue.getValue()).getLength(propertyFieldName)) {
					valueIndexLocal = 0;
				}
			
				// try to use descriptor for bit patterns
				if(parameterValue.getDescriptor() != null) {
				
					SimpleDescriptor simpleDescriptor = ((MapDescriptor)parameterValue.getDescriptor()).get(propertyFieldName); 
					if(simpleDescriptor != null) {
					
						// check for bit pattern
						if(simpleDescriptor.getBitPattern() != null && simpleDescriptor.getBitPattern().size() > 0) {
							try {
								long longValue = 0;

								// get value
								if(!simpleDescriptor.getValueType().isScalar()) {
									longValue = ((MapParameterValue)parameterValue.getValue()).getLongs(propertyFieldName)[valueIndexLocal];
								}
								else {
									longValue = ((MapParameterValue)parameterValue.getValue()).getLong(propertyFieldName);
								}
								
								valueStatus = simpleDescriptor.getBitPattern().decodeFieldItemStatus(fieldIndex, longValue);
							} catch(Exception e) {
								// do not set status
							}
						}
					}
				}
			}
			
			// if not yet handled, get basic status
			if(valueStatus.equals(ValueStatus.UNDEFINED)) {
				valueStatus = parameterValue.getStatus();
			}
		}
		return valueStatus;
	}

	/**
	 * Returns number of the fields in the bit pattern description.
	 * 
	 * Only simple map fields are supported.
	 * 
	 * @param parameterValue Acquired parameter value
	 * @param propertyFieldName name of the field within the map
	 * @return number of the fields in the bit pattern description
	 * 
	 */
	public static int getFieldCount(AcquiredParameterValue parameterValue, String propertyFieldName) {

		// Returns 0 when there is no descriptor, no such field, or an empty bit pattern. The
		// descriptor must be a MapDescriptor.
		if(parameterValue != null && parameterValue.getDescriptor() != null) {
			// try to use descriptor for bit patterns
			SimpleDescriptor simpleDescriptor = ((MapDescriptor)parameterValue.getDescriptor()).get(propertyFieldName); 
			if(simpleDescriptor != null) {
				// check for bit pattern
				if(simpleDescriptor.getBitPattern() != null && simpleDescriptor.getBitPattern().size() > 0) {
					return simpleDescriptor.getBitPattern().size();
				}
			}
		}						
		
		return 0;
	}
	
	/**
	 * Returns title of the field item. Titles are defined in the bit pattern description.
	 * 
	 * Only simple map fields are supported.
	 * 
	 * @param parameterValue Acquired parameter value
	 * @param fieldIndex field item index within the bit pattern description
	 * @param propertyFieldName name of the field within the map
	 * @return title of the field 
	 * 
	 */
	public static String getFieldTitle(AcquiredParameterValue parameterValue, int fieldIndex, String propertyFieldName) {

		if(parameterValue != null && parameterValue.getDescriptor() != null) {
			// try to use descriptor for bit patterns
			SimpleDescriptor simpleDescriptor = ((MapDescriptor)parameterValue.getDescriptor()).get(propertyFieldName); 
			if(simpleDescriptor != null) {
				// check for bit pattern
				if(simpleDescriptor.getBitPattern() != null && simpleDescriptor.getBitPattern().size() > 0) {
					String[] fieldNames = simpleDescriptor.getBitPattern().getFieldNames();
					// fieldIndex must be within the names array, or this throws
					// ArrayIndexOutOfBoundsException. An empty names array gives "".
					if(fieldNames.length != 0) {
						return fieldNames[fieldIndex];
					}
				}
			}
		}						
		
		return "";
	}
	
	/**
	 * Writes one line per element to standard output. An empty array prints nothing, and only a
	 * null array prints the message.
	 */
	public static final void printArray(ParameterValue[] parameterValues) {
		if(parameterValues != null) {
			for(int i = 0; i < parameterValues.length; i++) {
				System.out.println(parameterValues[i].getType() + " Array[" + i + "] = " + parameterValues[i].getString());	
			}
		}
		else {
			System.out.println("ParameterValues.printArray(): given array is null or empty");
		}
	}
	
	/**
	 * Extract the value of the passed parameter value.
	 * 
	 * @param parameterValue AcquiredParameterValue to be checked
	 * @return Java object in case of SimpleParameterValue or ObjectParameterValue.
	 * 				Throws an IllegalArgumentException for MapParameterValue, as no field name is given.
	 * 
	 */
	public static Object extractParameterValue(AcquiredParameterValue parameterValue) {
		// INVALID_ARRAY_INDEX (-1) means no element is selected and the whole value is returned.
		return ParameterValues.extractParameterValue(parameterValue, null, INVALID_ARRAY_INDEX);
	}
	
	/**
	 * Extract the value of the passed parameter value. This method is specialized when there is a need to get a single array element.
	 * 
	 * @param parameterValue AcquiredParameterValue to be checked
	 * @param index index of the element of the array that will be selected for return.
	 * @return Java object in case of SimpleParameterValue or ObjectParameterValue.
	 * 				Throws an IllegalArgumentException for MapParameterValue, as no field name is given.
	 * 
	 */
	public static Object extractParameterValue(AcquiredParameterValue parameterValue, int index) {
		return ParameterValues.extractParameterValue(parameterValue, null, index);
	}

	/**
	 * Extract the value of the passed parameter value.
	 * 
	 * @param parameterValue AcquiredParameterValue to be checked
	 * @param fieldName name of field within map that will be selected.
	 * @return Java object in case of SimpleParameterValue, MapParameterValue (the given field)
	 * 				or ObjectParameterValue. Throws an IllegalArgumentException for a MAP type without field name.
	 * 
	 */
	static public Object extractParameterValue(AcquiredParameterValue parameterValue, String fieldName) {
		return ParameterValues.extractParameterValue(parameterValue, fieldName, INVALID_ARRAY_INDEX);
	}


	/**
	 * Extract the value of the passed parameter value.
	 * 
	 * @param parameterValue AcquiredParameterValue to be checked
	 * @param fieldName name of field within map that will be selected.
	 * @param index index of the element of the array that will be selected for return.
	 * @return Java object in case of SimpleParameterValue, MapParameterValue (the given field)
	 * 				or ObjectParameterValue. Throws an IllegalArgumentException for a MAP type without field name.
	 * 
	 */
	static public Object extractParameterValue(AcquiredParameterValue parameterValue, String fieldName, int index) {
		Object ret = null;

		if ( parameterValue != null && parameterValue.getValue() != null ) {				
			// SIMPLE type
			if(parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				ret = ((SimpleParameterValue)parameterValue.getValue()).getObject();	
			}
			// MAP type
			else if(parameterValue.getValue().getType().equals(Type.MAP)) {
				// A MAP value cannot be reduced to one object without a field, so null or "" is
				// rejected rather than returning null.
				if(fieldName == null || "".equals(fieldName)) {
					throw new IllegalArgumentException("No field name provided for MAP parameter value!");
				}
				
				ret = ((MapParameterValue)parameterValue.getValue()).getObject(fieldName);	
			}
			// OBJECT types
			else {
				// Every type other than SIMPLE and MAP is treated as an ObjectParameterValue. A
				// value of any other class fails with ClassCastException.
				ObjectParameterValue opv = (ObjectParameterValue) parameterValue.getValue();
				ret = opv.getValue();
			}
			// A negative index returns the whole value, array or not. An index past the end of an
			// array makes Array.get throw ArrayIndexOutOfBoundsException.
			if (ret.getClass().isArray() && index >= 0)
				return Array.get(ret, index);
			else
				return ret;
			
		}
		
		return null;
	}

	/**
	 * Extract a {@link SimpleParameterValue} from a {@link ParameterValue} that is within an {@link AcquiredParameterValue}.
	 * 
	 * @param apv {@link AcquiredParameterValue} that contains a {@link ParameterValue}
	 * @param fieldName optional field name for <code>MAP</code> types, otherwise ignored
	 * @return the {@link SimpleParameterValue}
	 * @throws IllegalArgumentException if the provided {@link AcquiredParameterValue}'s {@link ParameterValue}
	 * 		type is not <code>SIMPLE</code> or <code>MAP</code>, or if it is <code>MAP</code>
	 * 		and no field name is provided.
	 */
	static public SimpleParameterValue extractSimpleParameterValue(AcquiredParameterValue apv, String fieldName) {
		SimpleParameterValue ret = null;
		ParameterValue parameterValue = null;
		
		// The value is captured during the null check so it is read only once. A null wrapper or
		// null value gives null, not an exception.
		if(apv == null || ((parameterValue = apv.getValue()) == null)) {
			return null;
		}
		Type type = parameterValue.getType();
		
		if (Type.SIMPLE.equals(type)) {
			ret = (SimpleParameterValue) parameterValue;
		}
		else 
		if (Type.MAP.equals(type)) {
			if(fieldName == null || "".equals(fieldName)) {
				throw new IllegalArgumentException("No field name provided for MAP parameter value ["+apv.getParameterName()+"]");
			}
			ret = ((MapParameterValue)parameterValue).get(fieldName);
		}
		else {
			// Types other than SIMPLE and MAP cannot yield a SimpleParameterValue, so they are
			// rejected with the parameter name for context.
			throw new IllegalArgumentException("Only a SIMPLE and MAP parameter types are supported when extracting a SimpleParameterValue from AcquiredParameterValue for parameter ["+apv.getParameterName()+"]");
		}

		return ret;
	}

	/**
	 * Replaces the control status of the given original status.
	 * 
	 * @param original - the original given status that will not be modified
	 * @param newControlStatus - the new control status
	 * @return a new status with the acquisition status of the original and the new control status
	 */
	public static SimpleValueStatus replaceControlStatus(SimpleValueStatus original, SimpleValueControlStatus newControlStatus) {
		// The acquisition status is kept and only the control status is swapped. original must not
		// be null.
		return new SimpleValueStatus(original.getAqnStatus(), newControlStatus);
	}

	/**
	 * Replaces the control status of the given original value's status,
	 * keeping the original mutability.
	 * 
	 * @param original - the original given value
	 * @param newControlStatus - the new control status
	 * @return the value carrying the replaced control status
	 */
	public static SimpleParameterValue replaceControlStatus(SimpleParameterValue original, SimpleValueControlStatus newControlStatus) {
		// Mutability is read before makeMutable() so the result can be returned to the original's
		// immutable state afterwards.
		boolean wasMutable = original.isMutable();
		SimpleValueStatus svs = replaceControlStatus(original.getValueStatus(), newControlStatus);
		SimpleParameterValue modifiedSpv = original.makeMutable();
		modifiedSpv.setValueStatus(svs);
		// This must follow setValueStatus, since the status can only be set while the value is
		// mutable.
		if(!wasMutable) modifiedSpv.makeImmutable();
		return modifiedSpv;
	}

}
