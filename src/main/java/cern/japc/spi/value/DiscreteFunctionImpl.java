/*
 * A discrete function stored as two parallel arrays, where index i holds one point (x[i], y[i]).
 * The constructor copies both arrays, so later changes to the caller's arrays don't reach this
 * value. size is taken from x alone.
 */
package cern.japc.spi.value;

import java.util.Arrays;

import cern.japc.DiscreteFunction;

/**
 * A discrete function: points given by their x and y values.
 * @see cern.japc.factory.DomainValueFactory#newDiscreteFunction(double[], double[])
 */
public class DiscreteFunctionImpl implements DiscreteFunction {
	private static final long serialVersionUID = 1L;

	private final double[] x;
	private final double[] y;

	public DiscreteFunctionImpl(double[] x, double[] y) {
		// A null array throws NullPointerException here, at construction.
		this.x = x.clone();
		this.y = y.clone();
	}

	public int size() {
		return x.length;
	}

	public double getX(int index) {
		return x[index];
	}

	public double getY(int index) {
		return y[index];
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DiscreteFunctionImpl)) {
			return false;
		}
		DiscreteFunctionImpl other = (DiscreteFunctionImpl) obj;
		// Compares contents element by element, but only against DiscreteFunctionImpl, so another
		// DiscreteFunction implementation with the same points is never equal.
		return Arrays.equals(x, other.x) && Arrays.equals(y, other.y);
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(x) + Arrays.hashCode(y);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < x.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			// For x={0,1} and y={2,3} the result is "[(0.0, 2.0), (1.0, 3.0)]".
			sb.append('(').append(x[i]).append(", ").append(y[i]).append(')');
		}
		return sb.append(']').toString();
	}
}
