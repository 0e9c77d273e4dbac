package cern.japc;

/**
 * A parameter that can also be set.
 */
public interface Parameter extends ImmutableParameter {

    void setValue(Selector selector, ParameterValue value) throws ParameterException;

    void setValue(Selector selector, ParameterValue value, ParameterValueListener listener);
}
