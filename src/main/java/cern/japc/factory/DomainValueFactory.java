package cern.japc.factory;

import cern.japc.DiscreteFunction;
import cern.japc.DiscreteFunctionList;
import cern.japc.spi.value.DiscreteFunctionImpl;
import cern.japc.spi.value.DiscreteFunctionListImpl;

/**
 * Creates the domain values that are not plain Java types.
 */
public final class DomainValueFactory {

	private DomainValueFactory() {
	}

	/**
	 * Creates a discrete function from its x and y values, which are copied.
	 */
	public static DiscreteFunction newDiscreteFunction(double[] x, double[] y) {
		return new DiscreteFunctionImpl(x, y);
	}

	/**
	 * Creates a list of the given discrete functions, in their order.
	 */
	public static DiscreteFunctionList newDiscreteFunctionList(DiscreteFunction... functions) {
		return new DiscreteFunctionListImpl(functions);
	}
}
