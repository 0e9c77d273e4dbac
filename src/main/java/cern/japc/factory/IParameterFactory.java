package cern.japc.factory;

import cern.japc.ParameterCharacteristics;
import cern.japc.ParameterException;
import cern.japc.spi.ParameterUrl;
import cern.japc.transaction.TransactionalParameter;

/**
 * Creates parameters from their names or URLs (<code>[protocol://[service]/]device/property[#field]</code>).
 */
public interface IParameterFactory {

    /**
     * Creates the parameter <code>deviceName/propertyName</code>.
     */
    TransactionalParameter newParameter(String deviceName, String propertyName) throws ParameterException;

    /**
     * Creates the parameter of the given name.
     */
    TransactionalParameter newParameter(String parameterName) throws ParameterException;

    /**
     * Creates the parameter of the given URL.
     */
    TransactionalParameter newParameter(ParameterUrl parameterUrl) throws ParameterException;

    /**
     * Creates the parameter of the given name with the given characteristics.
     */
    TransactionalParameter newParameter(String parameterName, ParameterCharacteristics parameterCharacteristics)
            throws ParameterException;

    /**
     * Creates the parameter of the given URL with the given characteristics.
     */
    TransactionalParameter newParameter(ParameterUrl parameterUrl, ParameterCharacteristics parameterCharacteristics)
            throws ParameterException;
}
