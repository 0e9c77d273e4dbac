package cern.japc.spi.value;

import cern.japc.BitPattern;
import cern.japc.ValueConversionException;
import cern.japc.ValueStatus;

/**
 * Keeps the field descriptors by index and caches their names in the same order, so fieldNames[i]
 * always names fieldDescriptors[i].
 */
public class BitPatternImpl implements BitPattern
{
 
	private static final long serialVersionUID = -461603364088002393L;
	/** Fields of this bit pattern */
 	private BitPatternField[] fieldDescriptors;
 	/** The names of these fields */
 	private String[] fieldNames;
 	
 	/** 
 	 * Build a bit pattern implementation using an array of field descriptors. 
 	 * All fields must be distinct. The descriptor array is not copied.
 	 * The descriptor array may be null for an empty set.
 	 */
 	public BitPatternImpl(BitPatternField[] fieldDescriptors) 
 	{
 		// The array is shared with the caller. Replacing an element afterwards changes decoding
 		// but not the cached name at that index.
 		this.fieldDescriptors = fieldDescriptors;
 		
 		// Pre-compute and cache the field names
 		if (fieldDescriptors == null) {
 			// A null array yields size 0. Every name or index lookup then fails as unknown.
 			this.fieldDescriptors = new BitPatternField[0];
 			fieldNames = new String[0];
 		} else {
 			this.fieldNames = new String[fieldDescriptors.length];
 			for(int i = 0; i < fieldDescriptors.length; i++) {
 				// Names are read once, here. Each must be non-null, since findIndexByName calls
 				// equals on them.
 				fieldNames[i] = fieldDescriptors[i].getFieldName();		
 			}
 		}
 	}

 	/**
 	 * Provides the number of fields in this bit pattern.
 	 * @return The number of fields in this bit pattern
 	 */
 	public int size() 
 	{
 		return fieldNames.length;
  	}

 	/**
 	 * Provides an array containing the names of the fields, according to their index in the array.
 	 * The array is non-null, and its length corresponds to the value returned by the
 	 * size method.
 	 * @return An array containing the names of the fields, according to their index in the array
 	 * @deprecated use the BitPattern.getFieldNames() method instead
 	 */
 	@Deprecated
 	public String[] getNames()
 	{
 		// Returns the internal array itself, so writing into it changes which names later lookups
 		// find.
 		return fieldNames;
 	}	
 	
 	/**
 	 * Provides an array containing the names of the fields, according to their index in the array.
 	 * The array is non-null, and its length corresponds to the value returned by the
 	 * size method.
 	 * @return An array containing the names of the fields, according to their index in the array
 	 */
 	public String[] getFieldNames()
 	{
 		// Returns the internal array itself, not a copy. Changing an element changes name lookups
 		// and toString output.
 		return fieldNames;
 	}
 	
 	/**
 	 * Give the different items of the field requested by name
 	 * @return The array of field items for the field specified by its name. Null if no field with this name exists
 	 */
 	public String[] getFieldItems(String fieldName)
 	{
 		int index = findIndexByName(fieldName);
 		// An unknown name gives null here, whereas the decode and encode methods throw
 		// ValueConversionException for it.
 		if (index == -1) {
 			return null;
 		}
 		return fieldDescriptors[index].getFieldItems();
 	}	
 	
 	/** 
 	 * Gives the different items of the field requested by index 
 	 * @return The array of field items for the field specified by its index
 	 */
 	public String[] getFieldItems(int fieldIndex)
 	{
 		// An index out of range throws ArrayIndexOutOfBoundsException directly. The decode and
 		// encode methods turn the same case into ValueConversionException.
 		return fieldDescriptors[fieldIndex].getFieldItems();
 	}	

 	/**
 	 * Gives the symbolic item value corresponding to the provided bit pattern value according to
 	 * the descriptor of the field. <p>
 	 * The method throws a ValueConversionException if either the field name or the value is invalid.
 	 * @param fieldName the name of the field to decode
 	 * @param bitPatternValue the bit pattern value to decode 
 	 * @return the symbolic item value
 	 * @throws ValueConversionException
 	 */
 	public String decodeFieldItem(String fieldName, long bitPatternValue)
 	{
 		BitPatternField fieldDescriptor = findFieldDescriptorByName(fieldName);
 		return fieldDescriptor.decodeFieldItem(bitPatternValue);
  	}

 	/**
 	 * Gives the symbolic item value corresponding to the provided bit pattern value according to
 	 * the descriptor of the requested field.<p>
 	 * The method throws a ValueConversionException if either the field index or the value is invalid.
 	 * @param fieldIndex the index of the field to decode
 	 * @param bitPatternValue the bit pattern value to decode
 	 * @return the symbolic item value
 	 * @throws ValueConversionException 
 	 */
 	public String decodeFieldItem(int fieldIndex, long bitPatternValue)
 	{
 		BitPatternField fieldDescriptor = findFieldDescriptorByIndex(fieldIndex);
 		return fieldDescriptor.decodeFieldItem(bitPatternValue);
  	}

 	/**
 	 * Gives the value status corresponding to the provided bit pattern value according to
 	 * the descriptor of the field.
 	 * @param fieldName the name of the field to decode
 	 * @param bitPatternValue the bit pattern value to decode 
 	 * @return the value status
 	 * @throws ValueConversionException if either the field name or the value is invalid
 	 */
 	public ValueStatus decodeFieldItemStatus(String fieldName, long bitPatternValue)
 	{
 		BitPatternField fieldDescriptor = findFieldDescriptorByName(fieldName);
 		return fieldDescriptor.decodeFieldItemStatus(bitPatternValue);
	}

 	/**
 	 * Gives the value status corresponding to the provided bit pattern value according to
 	 * the descriptor of the requested field.
 	 * @param fieldIndex the index of the field to decode
 	 * @param bitPatternValue the bit pattern value to decode
 	 * @return the value status
 	 * @throws ValueConversionException if either the field index or the value is invalid
 	 */
 	public ValueStatus decodeFieldItemStatus(int fieldIndex, long bitPatternValue)
 	{
 		BitPatternField fieldDescriptor = findFieldDescriptorByIndex(fieldIndex);
 		return fieldDescriptor.decodeFieldItemStatus(bitPatternValue);
 	}

 	/**
 	 * Gives the field value corresponding to the provided bit pattern value according to
 	 * the descriptor of the field.<p>
 	 * The method throws a ValueConversionException if either the field name or the value is invalid.
 	 * @param fieldName the name of the field to decode
 	 * @param bitPatternValue the bit pattern value to decode 
 	 * @return the encoded field value
 	 * @throws ValueConversionException
 	 */
 	public long decodeFieldValue(String fieldName, long bitPatternValue)
 	{
 		BitPatternField fieldDescriptor = findFieldDescriptorByName(fieldName);
 		return fieldDescriptor.decodeFieldValue(bitPatternValue);
 	}

 	/**
 	 * Gives the field value corresponding to the provided bit pattern value according to
	 * the descriptor of the requested field.<p>
 	 * The method throws a ValueConversionException if either the field index or the value is invalid.
 	 * @param fieldIndex the index of the field to decode
 	 * @param bitPatternValue the bit pattern value to decode
 	 * @return the encoded field value
 	 * @throws ValueConversionException 
 	 */
 	public long decodeFieldValue(int fieldIndex, long bitPatternValue)
 	{
 		BitPatternField fieldDescriptor = findFieldDescriptorByIndex(fieldIndex);
 		return fieldDescriptor.decodeFieldValue(bitPatternValue);
 	}

 	/**
 	 * Sets the value of the specified field to the provided value. All other fields remain unmodified. <p>
 	 * The method throws a ValueConversionException if either the field name or the value is invalid.
 	 * @param fieldName the name of the field to encode
 	 * @param bitPatternValue the bit pattern containing the previous values of all the fields
 	 * @param fieldValue a value to write in the field specified by fieldName 
 	 * @return the provided bit pattern value modified with the provided field value
 	 * @throws ValueConversionException
 	 */
 	public long encodeFieldValue(String fieldName, long bitPatternValue, long fieldValue)
 	{
 		BitPatternField fieldDescriptor = findFieldDescriptorByName(fieldName);
 		// The pattern is a long passed by value and the argument is left unchanged. The caller
 		// must keep the returned long to see the new field value.
 		return fieldDescriptor.encodeFieldValue(bitPatternValue, fieldValue);
 	}

 	/**
 	 * Sets the value of the requested field to the provided value. All other fields remain unmodified. <p>
 	 * The method throws a ValueConversionException if either the field index or the value is invalid.
 	 * @param fieldIndex the index of the field to encode
 	 * @param bitPatternValue the bit pattern containing the previous values of all the fields
 	 * @param fieldValue a value to write in the specified field specified by fieldIndex 
 	 * @return the provided bit pattern value modified with the provided field value 
 	 * @throws ValueConversionException
 	 */
 	public long encodeFieldValue(int fieldIndex, long bitPatternValue, long fieldValue)
 	{
 		BitPatternField fieldDescriptor = findFieldDescriptorByIndex(fieldIndex);
 		// The same by-value rule applies: only the returned long carries the encoded field.
 		return fieldDescriptor.encodeFieldValue(bitPatternValue, fieldValue);
  	}
	
 	/**
 	 * Sets the value of the specified field to the provided value. All other fields remain unmodified.
 	 * The symbolic value of the requested field item must belong to the set of permitted
 	 * values. The set of permitted values in the bit pattern may vary according to the non-null
 	 * values of other fields, through the use of fieldConditions.
 	 * <b>The method throws a ValueConversionException if either the field name or the item is invalid.</b>
 	 * @param fieldName the name of the field to encode
 	 * @param bitPatternValue the bit pattern containing the previous values of all the fields
 	 * @param fieldItem a symbolic item to write in the field specified by fieldName 
 	 * @return the provided bit pattern value modified with the provided field item 
 	 * @throws ValueConversionException
 	 */
	public long encodeFieldItem(String fieldName, long bitPatternValue, String fieldItem)
 	{
		BitPatternField fieldDescriptor = findFieldDescriptorByName(fieldName);
		return fieldDescriptor.encodeFieldItem(bitPatternValue, fieldItem);
  	}

 	/**
 	 * Sets the value of the requested field to the provided value. All other fields remain unmodified.
 	 * The symbolic value of the requested field item must belong to the set of permitted values.
 	 * The set of permitted values in the bit pattern may vary according to the non-null values of other fields,
 	 * through the use of fieldConditions with the index of the field as reference. 
 	 * <b>The method throws a ValueConversionException if either the field index or the item is
 	 * invalid.</b>
 	 * @param fieldIndex the index of the field to encode
 	 * @param bitPatternValue the bit pattern value containing the previous values of all the fields
 	 * @param fieldItem a symbolic item to write in the specified field specified by fieldIndex 
 	 * @return the provided bit pattern value modified with the provided field item 
 	 * @throws ValueConversionException
 	 */
 	public long encodeFieldItem(int fieldIndex, long bitPatternValue, String fieldItem)
 	{
 		BitPatternField fieldDescriptor = findFieldDescriptorByIndex(fieldIndex);
 		return fieldDescriptor.encodeFieldItem(bitPatternValue, fieldItem);
 	}

 	/**
 	 * Gives a string representation of this bit pattern
 	 * @return A string representation of this bit pattern
 	 */
 	public String toString()
 	{
 		// The superclass is Object, so the text starts with the class name and identity hash.
 		StringBuilder returnedString = new StringBuilder(super.toString());
 		returnedString.append("\n size: ");
 		returnedString.append(this.size());
 		returnedString.append(" fields: \n");		
 		for (int fieldIndex = 0; fieldIndex < this.size(); fieldIndex++) {
 			// format a bit the output
 			if (fieldIndex < 10) {
 				returnedString.append(" ");
 			}
 			returnedString.append(fieldIndex);
 			returnedString.append(": ");
 			returnedString.append(fieldNames[fieldIndex]);
  			returnedString.append(" [");
 			// Items are fetched by name, so with repeated names every such entry shows the items
 			// of the first field of that name.
 			String[] fieldItems = this.getFieldItems(fieldNames[fieldIndex]);
 			for (int j = 0; j < fieldItems.length; j++) {
 				returnedString.append(fieldItems[j]); 				
 				if (j != fieldItems.length - 1) {
 					returnedString.append(", ");
 				}
 			}
 			returnedString.append("]\n");
 		}
 		
 		return returnedString.toString();
  	}

 	private int findIndexByName(String name)
 	{
 		for (int i = 0; i < fieldNames.length; i++) {
 			// Linear scan in which the first field with a matching name wins. A null name never
 			// matches and gives -1.
 			if (fieldNames[i].equals(name)) {
 				return i;
 			}
 		}
 		return -1;
 	}

 	
 	/**
 	 * Shared code for the methods above that take the field name as a parameter.
 	 * @param fieldName name of the field to decode
 	 * @return a corresponding bit pattern field
 	 * @throws ValueConversionException if no such field name could be found
 	 */
 	private BitPatternField findFieldDescriptorByName(String fieldName)
 	{
 		int index = findIndexByName(fieldName);
 		if (index == -1) {
 			throw new ValueConversionException("The name " + fieldName + " does not exist as a field in this filed map");
 		}
 		return fieldDescriptors[index];
 	}

 	/**
 	 * Shared code for the methods above that take the field index as a parameter.
 	 * @param fieldIndex index of the field to decode
 	 * @return a corresponding bit pattern field
 	 * @throws ValueConversionException if no such field index could be found
 	 */
 	private BitPatternField findFieldDescriptorByIndex(int fieldIndex)
 	{
 		try {
 			// Negative and too-large indexes both end here, and the original exception is kept as
 			// the cause.
 			return fieldDescriptors[fieldIndex];
 		} catch (ArrayIndexOutOfBoundsException e) {
 			throw new ValueConversionException("The index " + fieldIndex + " does not exist as a field in this filed map", e);
 		}
 	}
}
