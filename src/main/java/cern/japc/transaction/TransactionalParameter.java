package cern.japc.transaction;

import cern.japc.Parameter;
import cern.japc.ParameterValue;
import cern.japc.Selector;

/**
 * A parameter whose values can be prepared within a transaction.
 */
public interface TransactionalParameter extends Parameter {

    void prepareValue(Selector selector, ParameterValue value, CompositeTransaction transaction);
}
