package cern.japc.transaction;

/**
 * A transaction grouping the values prepared on several parameters.
 */
public interface CompositeTransaction {
}
