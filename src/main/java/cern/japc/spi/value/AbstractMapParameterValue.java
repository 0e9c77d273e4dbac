package cern.japc.spi.value;

import cern.japc.EnumType;
import cern.japc.MapDescriptor;
import cern.japc.MapParameterValue;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.Type;
import cern.japc.ValueType;
import cern.japc.spi.value.core.ParameterValueImpl;
import cern.japc.spi.value.simple.AbstractSimpleValue;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The AbstractMapParameterValue is the base for the implementation of 
 * MapParameterValue which represents a structure with named fields. 
 * The fields can be accessed by name and return a SimpleParameterValue
 * object. 
 *  <p>
 *  Many of the services used by this class are implemented by the 
 *  ParameterValueImpl such as the mutable and immutable support.
 *  </p>
 *  <p>
 *  While the definition of the implemented value in the MapDescriptor
 *  can't be changed by a service inside or outside this class, the 
 *  contents of the SimpleParameterValues can be modified inside and
 *  outside this class.
 *  </p>
 *  @see MapParameterValue
 *  @see ParameterValueImpl
 */
public abstract class AbstractMapParameterValue extends ParameterValueImpl implements MapParameterValue
{
	private static final long serialVersionUID = -6301156735406767881L;

	private static final Logger log = LoggerFactory.getLogger(AbstractMapParameterValue.class);

	/** The values as named fields,  */
	private Map<String, SimpleParameterValue> namesAndValues = null;
	
	/** if set the declared descriptor for implementing classes to obtain information about enum types */
	private transient MapDescriptor mapDescriptor;

	/** Creates a MapParameterValue from the specified names and values. */
	public AbstractMapParameterValue(String names[], SimpleParameterValue values[]) 
	{
		// The arrays are paired by index in createMapFromArrays, which runs before the superclass
		// constructor.
		this(createMapFromArrays(names, values));
	}

	/** Creates the MapParameterValue with the specified values. The values can't be null */
	public AbstractMapParameterValue(Map<String, SimpleParameterValue> namesAndValues) 
	{
		super(Type.MAP);
		if (namesAndValues == null) {
			throw new IllegalArgumentException("the values mustn't be null");
		}
		// The given map is kept, not copied, so later changes made through the caller's reference
		// show up in this value.
		this.namesAndValues = namesAndValues;
	}
	
	/** Creates the MapParameterValue with no values. */
	public AbstractMapParameterValue() 
	{
		this(new HashMap<>());
	}
	
	/** Creates a map parameter value with a MapDescriptor */
	public AbstractMapParameterValue(final MapDescriptor mapDescriptor) {
    	this();
    	// The descriptor goes to the superclass and is also kept here for field completion. This
    	// copy is transient, so after deserialization it is null and new fields take only the
    	// given value type.
    	setDescriptor(mapDescriptor);
    	this.mapDescriptor = mapDescriptor;
    }
	
	/**
	 * Clones and returns a deep clone with the same values.
	 * 
	 * @return a deep copy
	 */
	public Object clone() 
	{
		try {
			AbstractMapParameterValue editor = (AbstractMapParameterValue)super.clone();
			// super.clone() copies only the map reference. A fresh map of cloned fields keeps the
			// clone and the original from sharing any field.
			editor.namesAndValues = new HashMap<>(namesAndValues.size());
			for (Map.Entry<String, SimpleParameterValue> entry : namesAndValues.entrySet()) {
				editor.namesAndValues.put(entry.getKey(), (SimpleParameterValue)(entry.getValue()).clone());
			}
			return editor;
		} catch (Throwable t) {
			// Checked exceptions such as CloneNotSupportedException are rethrown unwrapped. The
			// return type only lets the throw statement compile.
			throw sneakyThrow(t);
		}
	}

	
	/** Returns a mutable version of this map parameter value. */
	public AbstractMapParameterValue makeMutable()
	{
		return (AbstractMapParameterValue)super.makeMutable();
	}
	
	
	/**
	 * Returns all values as String, together with their names, value types and lengths.
	 * The values are separated by new lines.
	 * @return all values as String
	 */
	public String getString()
	{
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, SimpleParameterValue> entry : namesAndValues.entrySet()) {
			SimpleParameterValue simpleValueReader = entry.getValue();
			sb.append(entry.getKey());
			sb.append(" (");
			sb.append(simpleValueReader.getValueType());
			// A length of 0 or more is printed as "name (type:length)". Lower lengths leave the
			// part after the colon out.
			if (simpleValueReader.getLength() > -1) {
				sb.append(":");
				sb.append(simpleValueReader.getLength());
			}
			sb.append(")");
			sb.append(" --> ");
			sb.append(simpleValueReader.getString());
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Returns a string representation of this composed parameters. 
	 * @see #getString()
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, SimpleParameterValue> entry : namesAndValues.entrySet()) {
			SimpleParameterValue simpleValueReader = entry.getValue();
			sb.append(entry.getKey());
			sb.append(" ");
			sb.append(simpleValueReader.toString());
			sb.append("\n");
		}
		return sb.toString();
	}


	/** Returns the number of value elements in this instance. */
	public int size()
	{
		return namesAndValues.size();
	}
	

	/**
	 * Returns the names of this composed value. The array
	 * might be empty if the instance is empty. A filled array must contain all names
	 * of this map parameter even if the map contains null values.
	 * @return the value names
	 */
	public String[] getNames()
	{
		return namesAndValues.keySet().toArray(new String[namesAndValues.size()]);
	}		

	
	/**
	 * Returns the named value with the specified name.
	 * @param name the name of the required field
	 * @return the the named value, or null if no field exists with the specified name
	 */
	public SimpleParameterValue get(String name) 
	{
 		return namesAndValues.get(name);
	}		

	
	/** Recursively sets the mutability status for this value and all its fields */
	public void setMutable(boolean mutable)
	{
		// This value's own flag is set first, then every field's. Each field must extend
		// ParameterValueImpl or the cast throws ClassCastException.
		super.setMutable(mutable);
		for (SimpleParameterValue entry : namesAndValues.values()) {
			ParameterValueImpl value = (ParameterValueImpl)entry;
			value.setMutable(mutable);
		}
	}
	
	
	/** Puts a line into the namesAndValues map for the given name and completes the value with its declared descriptor */
	public void put(String name, SimpleParameterValue value)
	{
		if (!isMutable()) {
			Exception e = new RuntimeException("This parameter value is immutable, modification is not allowed (works temporarily at the moment)");
			log.error(e.getMessage(), e);
			e.printStackTrace();
		}
		namesAndValues.put(name, value);
		// Completion runs after the put, so the stored object itself gets its declared descriptor.
		// Fields with no declared descriptor, or that are not AbstractSimpleValue, are stored
		// unchanged.
		completeSimpleParameterValue(name, value);
	}


	/** Removes a line in the namesAndValues map for the given name */
	public SimpleParameterValue remove(String name)
	{
		if (!isMutable()) {
			Exception e = new RuntimeException("This parameter value is immutable, modification is not allowed (works temporarily at the moment)");
			log.error(e.getMessage(), e);
			e.printStackTrace();
		}
		return namesAndValues.remove(name);
	}


	/** Returns true, if the specified object is equal to this one. */
	public boolean equals(Object o)
	{
		if(this == o) return true;
        if (o == null) return false;
        if (!(o instanceof AbstractMapParameterValue)) return false;
        
        AbstractMapParameterValue ampv = (AbstractMapParameterValue)o;
        // Equal sizes plus every key found in the other map mean both hold the same names. Only
        // the fields are compared, not the descriptor, and instances of different subclasses can
        // be equal.
        if (ampv.namesAndValues.size() != namesAndValues.size()) return false;
		for (Map.Entry<String, SimpleParameterValue> entry : namesAndValues.entrySet()) {
			SimpleParameterValue spv = ampv.get(entry.getKey());
			if (spv == null) return false;
			if (!entry.getValue().equals(spv)) return false;
		}
        return true;		
	}

	/** Returns the hash code for this object. */
	public int hashCode()
	{
		int hashCode = 17;
		for (Map.Entry<String, SimpleParameterValue> entry : namesAndValues.entrySet()) {
			// Each name with its value is added to the hash, so the order in which the map lists
			// them does not matter. Int overflow simply wraps.
			hashCode += entry.getKey().hashCode() * 31 + entry.getValue().hashCode();
		}
		return hashCode;
	}

	/**
     * Helper method returning the existing value with the given name or,
     * if none exists yet, creating a new one of the declared or the given value type.
     * @param name name of the field
     * @param valueType type used to create the new field, if none exists yet
     * @return the <code>SimpleParamterValue</code> of field specified with <a>name</a>.
     */
    protected final SimpleParameterValue createOrGetValue(String name, ValueType valueType) {
        // workaround if no name is given but the MapParameter has only one name
        if ((name == null || "".equals(name)) && mapDescriptor != null && mapDescriptor.getNames() != null && mapDescriptor.getNames().length == 1) {
        	// With no name given, a descriptor of exactly one field supplies that field's name. A
        	// single-field map can then be addressed without knowing the name.
        	name = mapDescriptor.getNames()[0];
        }
    	SimpleParameterValue spv = namesAndValues.get(name);
        if (spv != null) {
            return spv;
        }
        // try to find a better descriptor than the given value type
        SimpleDescriptor descriptor = mapDescriptor == null ? null : mapDescriptor.get(name);
        // A declared descriptor overrides the valueType argument. The argument is used only when
        // no descriptor exists for the name.
        ValueType declaredValueType = (descriptor == null ? valueType : descriptor.getValueType()); 
        EnumType declaredEnumType = (descriptor == null ? null : descriptor.getEnumType());         
        AbstractSimpleValue value = AbstractSimpleValue.newSimpleValue(declaredValueType, declaredEnumType);
        if (descriptor != null) {
        	value.initializeWithDescriptor(descriptor);
        }
        // The new field is stored, so later calls with the same name return this same instance.
        namesAndValues.put(name, value);
        return value;
    }
    
	/** if there is a descriptor set and it is of the correct type, complete information */
    private void completeSimpleParameterValue(String name, SimpleParameterValue value) {
    	SimpleDescriptor descriptor = mapDescriptor == null ? null : mapDescriptor.get(name);
    	// Without a descriptor set, or without an entry for this name, the value is left as given.
    	if (descriptor == null) return;
    	if (value instanceof AbstractSimpleValue) {
    		AbstractSimpleValue sValue = (AbstractSimpleValue)value;
    		sValue.initializeWithDescriptor(descriptor);
    	}
    }

    /** Creates a new map of names and value from the two specified arrays. Throws an IllegalArgumentException if the arrays are null. */
    private static Map<String, SimpleParameterValue> createMapFromArrays(String[] names, SimpleParameterValue[] values) {
		if (names == null) {
			throw new IllegalArgumentException("the names of the values mustn't be null");
		}
		if (values == null) {
			throw new IllegalArgumentException("the values mustn't be null");
		}
		Map<String, SimpleParameterValue> vs = new HashMap<>(names.length);
		// A names array longer than values throws ArrayIndexOutOfBoundsException, extra values are
		// dropped, and a repeated name keeps its last value.
		for (int i = 0; i < names.length; i++) {
			vs.put(names[i], values[i]);
		}
		return vs;
    	
    }

	/** Rethrows the given throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
