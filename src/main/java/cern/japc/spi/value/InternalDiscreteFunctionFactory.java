package cern.japc.spi.value;

import cern.japc.DiscreteFunction;
import cern.japc.DiscreteFunctionList;
import cern.japc.factory.DomainValueFactory;

/**
 * Internal creation of discrete function values.
 */
public final class InternalDiscreteFunctionFactory {

	private InternalDiscreteFunctionFactory() {
	}

	/**
	 * Wraps one function in a list.
	 * @deprecated use {@link DomainValueFactory#newDiscreteFunctionList(DiscreteFunction...)}
	 */
	@Deprecated
	public static DiscreteFunctionList newDiscreteFunctionList(DiscreteFunction function) {
		return DomainValueFactory.newDiscreteFunctionList(function);
	}
}
