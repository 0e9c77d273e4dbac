package cern.japc.spi.arraycall;

import cern.accsoft.commons.util.value.Pair;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterArrayCallerManager {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(ParameterArrayCallerManager.class);

	/**
	 * Lazily created. Synchronizing on the class ensures only one instance is ever built.
	 */
	public static synchronized ParameterArrayCallerManager get() {
		if ( singleton == null )	{
			singleton = new ParameterArrayCallerManager();
		}
		return singleton;
	}

	private static ParameterArrayCallerManager singleton = null;




	private final Map<Pair<String, String>, ParameterArrayCaller> arrayCallers = new HashMap<Pair<String, String>, ParameterArrayCaller>();

	private long nextArrayCallerId = 1L;

	/**
	 * Ids are decimal strings of a counter starting at 1. Ids already used as a key's first
	 * element are skipped. Example: with the counter at 3 and "3" and "4" taken, the method
	 * returns "5" and the counter moves to 6.
	 */
	public synchronized String generateArrayCallerId() {
		String id = "" + nextArrayCallerId;
		for (boolean idExists = existsArrayCallerWithId(id); idExists;) {
			nextArrayCallerId++;
			id = "" + nextArrayCallerId;
			idExists = existsArrayCallerWithId(id);
		}
		nextArrayCallerId++;
		return id;
	}

	private boolean existsArrayCallerWithId(String id) {
		for (Pair<String, String> keys : arrayCallers.keySet()) {
			if (keys.getFirst().equals(id)) {
				return true;
			}
		}
		return false;
	}




	/**
	 * Gets the array caller of the given type and id, creating it if it does not exist yet.
	 * 
	 * @param arrayCallerType the type of the array caller
	 * @param id the id of the array caller
	 * @return the array caller, or null if it could not be instantiated
	 */
	public synchronized <T extends ParameterArrayCaller> T getArrayCaller(
			Class<T> arrayCallerType, String id) {
		if (id == null) {
			throw new IllegalArgumentException("Array Caller ID can't be null!");
		}
		// The key combines id and class name, so one id can hold one caller per type.
		Pair<String, String> key = new Pair<String, String>(id, arrayCallerType.getName());
		
		T arrayCaller = (T) arrayCallers.get(key);
		if (arrayCaller == null) {
			try {
				// The type needs a public constructor taking a String. On failure the error is
				// logged, null is returned and nothing is cached, so the next call tries again.
				Constructor<T> c = arrayCallerType.getConstructor(String.class);
				arrayCaller = c.newInstance(id);
				arrayCallers.put(key, arrayCaller);
			} catch (Exception ex) {
				LOGGER.error(
						"exception caught while trying to instantiate array caller",
						ex);
			}
		}
		return arrayCaller;
	}

}
