package cern.japc;

import java.io.Serializable;

/**
 * An ordered list of {@link DiscreteFunction}s.
 */
public interface DiscreteFunctionList extends Serializable {

    int size();

    DiscreteFunction getFunction(int index);
}
