package cern.japc.factory;

import cern.japc.ParameterDescriptor;

/**
 * Resolves the transport service that serves a parameter.
 */
public interface ServiceNameResolver {

    /**
     * @param parameterName       the parameter name
     * @param parameterDescriptor the parameter descriptor
     * @return the service name to use for the parameter, or null if none was found
     */
    String getServiceName(String parameterName, ParameterDescriptor parameterDescriptor);
}
