/*
 * An ordered list of discrete functions held in an array. The constructor copies only the array,
 * so the function objects themselves are shared with the caller. Equality and hashing go by
 * position and each element's own equals and hashCode.
 */
package cern.japc.spi.value;

import java.util.Arrays;

import cern.japc.DiscreteFunction;
import cern.japc.DiscreteFunctionList;

/**
 * An ordered list of discrete functions.
 * @see cern.japc.factory.DomainValueFactory#newDiscreteFunctionList(DiscreteFunction...)
 */
public class DiscreteFunctionListImpl implements DiscreteFunctionList {
	private static final long serialVersionUID = 1L;

	private final DiscreteFunction[] functions;

	public DiscreteFunctionListImpl(DiscreteFunction[] functions) {
		// A shallow clone: replacing an element in the caller's array later has no effect, but the
		// functions are the same objects.
		this.functions = functions.clone();
	}

	public int size() {
		return functions.length;
	}

	public DiscreteFunction getFunction(int index) {
		return functions[index];
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		return obj instanceof DiscreteFunctionListImpl && Arrays.equals(functions, ((DiscreteFunctionListImpl) obj).functions);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(functions);
	}

	@Override
	public String toString() {
		// Each element prints with its own toString, so a list of one point function and one empty
		// one gives "[[(0.0, 1.0)], []]".
		return Arrays.toString(functions);
	}
}
