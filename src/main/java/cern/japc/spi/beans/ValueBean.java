package cern.japc.spi.beans;

import java.io.Serializable;

import cern.japc.ParameterValue;

/**
 * A bean holding a parameter value.
 */
public interface ValueBean extends Serializable {

	ParameterValue getParameterValue();

	void makeMutable();

	boolean isMutable();
}
