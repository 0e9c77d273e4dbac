/*
 * Holds one parameter value for a bean. toString and isMutable read that value, while makeMutable
 * replaces it with the value its own makeMutable returns. Subclasses swap the value through
 * setParameterValue.
 */
package cern.japc.spi.beans;

import cern.japc.ParameterValue;

public class ValueBeanImpl implements ValueBean {
	private static final long serialVersionUID = 4049916048017274936L;

	/** the parameter value of this bean */
	private ParameterValue value;
	
	/**
	 * Creates a new ValueBean
	 */
	public ValueBeanImpl(ParameterValue value) {
		this.value = value;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return value.toString();
	}
	
	/**
	 * @see cern.japc.spi.beans.ValueBean#getParameterValue()
	 */
	public final ParameterValue getParameterValue() {
		return value;
	}
	
	/**
	 * @see cern.japc.spi.beans.ValueBean#makeMutable()
	 */
	public final void makeMutable() {
		// The returned value replaces the held one, so later reads see the mutable value.
		value = value.makeMutable();
	}
	
	/**
	 * @see cern.japc.spi.beans.ValueBean#isMutable()
	 */
	public final boolean isMutable() {
		return value.isMutable();
	} 

	protected final void setParameterValue(ParameterValue value) {
		// Once the bean holds a mutable value, each replacement is made mutable too. When nothing
		// is held yet, or the held value is immutable, the new value is stored unchanged.
		if (this.value != null && this.value.isMutable()) {
			this.value = value.makeMutable();
		} else {
			this.value = value;
		}
	}
}
