package cern.japc;

/**
 * A parameter value that holds a plain Java object.
 */
public interface ObjectParameterValue extends ParameterValue {

    Object getValue();
}
