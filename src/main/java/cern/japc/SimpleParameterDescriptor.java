package cern.japc;

/**
 * Descriptor of a simple parameter (or of one field of a map parameter).
 */
public interface SimpleParameterDescriptor extends ParameterDescriptor {
}
