package cern.japc.factory;

import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ValueDescriptor;
import cern.japc.spi.ParameterUrl;
import cern.japc.spi.factory.InternalParameterCharacteristics;
import cern.japc.transaction.TransactionalParameter;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>DefaultParameterFactory</code> aggregates the implementations of <code>cern.japc</code> (RDA and JMS).
 * 
 */
class DefaultParameterFactory extends ParameterFactory {
	/**
	 * Keep this declared above the factory map: putFactory logs during that map's static
	 * initialisation, and a still-null logger would make class loading fail.
	 */
	private static final Logger log = LoggerFactory.getLogger(DefaultParameterFactory.class);

	// Maps "execution protocol" names to parameter factory instances:
	private static final Map PARAMETER_FACTORY_MAP = initializeParameterFactoryMap();

	// Maps device names to execution protocol names:
	// E.g. BLMI_TI8 maps to JMS.
	private static final Map PARAMETER_MAP = initializeParameterMap();

	// Used for devices without an explicit mapping:
	private static final String DEFAULT_FACTORY_ID = "RDA";

	/**
	 * Determines the concrete implementation part of the Parameter to be returned and delegates the creation of the
	 * <code>ParameterImpl</code> part for any parameter. The implementation part is determined via the following
	 * steps:
	 * <ol>
	 * <li>Obtain the device name from the <code>parameterUrl</code>.</li>
	 * <li>Determine the factory ID as:
	 * <ul>
	 * <li>the factory ID as defined to be associated with the device name in the local configuration;</li>
	 * <li>the fixed value <code>RDA</code>.</li>
	 * </ul>
	 * </li>
	 * <li>Determine the factory associated with the factory ID as defined in the local configuration.</li>
	 * <li>Return a parameter as obtained from the factory found in step 3.</li>
	 * </ol>
	 */
	@Override
	protected TransactionalParameter newParameterImpl(ParameterUrl parameterUrl,
			ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor) throws ParameterException {

		String device = parameterUrl.getDeviceName();

		// Devices without an entry go to RDA; for example BLMI_TI8 resolves to JMS and any other
		// device resolves to RDA.
		String factoryId = (String) PARAMETER_MAP.get(device);
		if (factoryId == null) {
			factoryId = DEFAULT_FACTORY_ID;
		}

		ParameterFactory factory = (ParameterFactory) PARAMETER_FACTORY_MAP.get(factoryId);
		// A factory is missing when its construction failed at class load, because putFactory
		// drops that key; the error only shows up here, per parameter.
		if (factory == null) {
			throw new ParameterException("No factory found for " + parameterUrl);
		}

		return factory.newParameterImpl(parameterUrl, parameterDescriptor, valueDescriptor);
	}

	/**
	 * Determines the concrete implementation part of the Parameter to be returned and delegates the creation of the
	 * <code>ParameterImpl</code> part for any parameter. The implementation part is determined via the following
	 * steps:
	 * <ol>
	 * <li>Obtain the device name from the <code>parameterUrl</code>.</li>
	 * <li>Determine the factory ID as:
	 * <ul>
	 * <li>the factory ID as defined to be associated with the device name in the local configuration;</li>
	 * <li>the fixed value <code>RDA</code>.</li>
	 * </ul>
	 * </li>
	 * <li>Determine the factory associated with the factory ID as defined in the local configuration.</li>
	 * <li>Return a parameter as obtained from the factory found in step 3.</li>
	 * </ol>
	 */
	@Override
	protected TransactionalParameter newParameterImpl(ParameterUrl parameterUrl,
			ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor,
			InternalParameterCharacteristics parameterCharacteristics) throws ParameterException {

		// Same resolution as the three-argument overload, which only adds the characteristics;
		// change both together.
		String device = parameterUrl.getDeviceName();

		String factoryId = (String) PARAMETER_MAP.get(device);
		if (factoryId == null) {
			factoryId = DEFAULT_FACTORY_ID;
		}

		ParameterFactory factory = (ParameterFactory) PARAMETER_FACTORY_MAP.get(factoryId);
		if (factory == null) {
			throw new ParameterException("No factory found for " + parameterUrl);
		}

		return factory.newParameterImpl(parameterUrl, parameterDescriptor, valueDescriptor, parameterCharacteristics);
	}

	/**
	 * Filled once during class initialisation and only read afterwards.
	 */
	private static Map initializeParameterFactoryMap() {
		Map map = new HashMap();
		putFactory(map, "JMS", "cern.macsy.japc.concentration.client.TI8ParameterFactory");
		putFactory(map, "RDA", "cern.japc.ext.cmwrda.RDAParameterFactory");
		return map;
	}

	/**
	 * Any Throwable from newInstance is only logged at debug level and the key stays unmapped, so
	 * one failing implementation does not stop the other from being registered.
	 */
	private static void putFactory(Map map, String key, String factoryClassname) {
		try {
			map.put(key, newInstance(factoryClassname));
		} catch (Throwable e) {
			log.debug("Exception caught", e);
		}
	}

	/**
	 * Keys are matched exactly against getDeviceName(); each value must be a key of the factory
	 * map or creation fails.
	 */
	private static Map initializeParameterMap() {
		Map map = new HashMap();
		map.put("BLMI_TI8", "JMS");
		map.put("BPMI_TI8", "JMS");
		return map;
	}
}
