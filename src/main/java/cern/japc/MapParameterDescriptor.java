package cern.japc;

/**
 * Descriptor of a map parameter: a descriptor per field.
 */
public interface MapParameterDescriptor extends ParameterDescriptor {

    SimpleParameterDescriptor get(String fieldName);
}
