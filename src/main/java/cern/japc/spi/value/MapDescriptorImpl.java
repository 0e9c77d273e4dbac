package cern.japc.spi.value;

import cern.japc.MapDescriptor;
import cern.japc.SimpleDescriptor;
import cern.japc.Type;
import cern.japc.spi.value.core.AbstractValueDescriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MapDescriptorImpl extends AbstractValueDescriptor implements MapDescriptor {

	private static final long serialVersionUID = 1420929426073609714L;
	
	// these two arrays are only set during serialization to get the map back in readObject().
	private String[] names;
	private SimpleDescriptor[] values;
	
	/** The values as named fields,  */
	private transient Map<String, SimpleDescriptor> namesAndValues = null;
	
	/** Creates the MapDescriptorImpl with no values. */
	public MapDescriptorImpl() {
		this(new HashMap<>());
	}
	
	/** Creates a MapDescriptorImpl from the specified names and values. */
	public MapDescriptorImpl(String names[], SimpleDescriptor values[]) {
		this(createMapFromArrays(names, values));
	}

	/** Creates the MapDescriptorImpl with the specified values. The values can't be null */
	public MapDescriptorImpl(Map<String, SimpleDescriptor> namesAndValues) {
		super(Type.MAP);
		if (namesAndValues == null) {
			throw new IllegalArgumentException("the values mustn't be null");
		}
		// The given map is kept, not copied, so the caller's later changes show up here.
		this.namesAndValues = namesAndValues;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("Value descriptor for "); 
		sb.append(getName());
		sb.append("\n");
		sb.append("Type=   [");
		sb.append(getType().toString());
		sb.append("]\n");
		sb.append("Fields= [\n");
		for(Map.Entry<String, SimpleDescriptor> entry : namesAndValues.entrySet()) {
			sb.append("  ");
			sb.append(entry.getKey());
			SimpleDescriptor descriptor = entry.getValue();
			// Null descriptors are allowed as map values and are printed as a placeholder instead
			// of failing.
			if (descriptor != null) {
				sb.append(" (");
				sb.append(descriptor.getValueType());
				if (descriptor.getLength() > -1) {
					sb.append(":");
					sb.append(descriptor.getLength());
				}
				sb.append(")");
				sb.append(" --> ");
				// Indents every further line of a multi-line nested descriptor by four spaces so
				// it stays under its field.
				sb.append(descriptor.toString().replaceAll("\n", "\n    "));
				sb.append("\n");
			} else {
				sb.append(" --> ");
				sb.append("No SimpleDescriptor found\n");				
			}
		}
		sb.append("]\n");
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
    public SimpleDescriptor get(String name)
    {
        return namesAndValues.get(name);
    }
	
    public void put(String fieldName, SimpleDescriptor descriptor)
    {
        namesAndValues.put(fieldName, descriptor);
    }

    public SimpleDescriptor remove(String fieldName)
    {
        return namesAndValues.remove(fieldName);
    }

    /** Returns true, if the specified object is equal to this one. */
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if (o == null) return false;
        // Only the field maps are compared. Name and type held by AbstractValueDescriptor take no
        // part, and hashCode follows the same rule.
        if (!(o instanceof MapDescriptorImpl)) return false;

        MapDescriptorImpl other = (MapDescriptorImpl)o;
        if (other.namesAndValues.size() != namesAndValues.size()) return false;
        for (Map.Entry<String, SimpleDescriptor> entry : namesAndValues.entrySet()) {
            if (!other.namesAndValues.containsKey(entry.getKey())) return false;
            if (!Objects.equals(entry.getValue(), other.get(entry.getKey()))) return false;
        }
        return true;
    }

    /** Returns the hash code for this object. */
    public int hashCode()
    {
        int hashCode = 17;
        for (Map.Entry<String, SimpleDescriptor> entry : namesAndValues.entrySet()) {
            // Added up, so the order in which the map lists the fields does not matter.
            hashCode += entry.getKey().hashCode() * 31 + Objects.hashCode(entry.getValue());
        }
        return hashCode;
    }

    /** Creates a new map of names and value from the two specified arrays. Throws an IllegalArgumentException if the arrays are null. */
    private static Map<String, SimpleDescriptor> createMapFromArrays(String[] names, SimpleDescriptor[] values) {
        if (names == null) {
            throw new IllegalArgumentException("the names of the values mustn't be null");
        }
        if (values == null) {
            throw new IllegalArgumentException("the values mustn't be null");
        }
        Map<String, SimpleDescriptor> vs = new HashMap<>(names.length);
        for (int i = 0; i < names.length; i++) {
            vs.put(names[i], values[i]);
        }
        return vs;
    }

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Both arrays are read from the same unchanged map, so keySet and values iterate in
		// matching order and names[i] pairs with values[i].
		names = namesAndValues.keySet().toArray(new String[namesAndValues.size()]);
		values = namesAndValues.values().toArray(new SimpleDescriptor[namesAndValues.size()]);
		out.defaultWriteObject();
		// release memory as soon as possible
		names = null;
		values = null;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// This always rebuilds a HashMap, whatever map type was used before serialization. A
		// stream without these arrays fails here with IllegalArgumentException.
		namesAndValues = createMapFromArrays(names, values);
		// release memory as soon as possible
		names = null;
		values = null;
	}
	
}
