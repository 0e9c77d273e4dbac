package cern.accsoft.commons.tracing;

/**
 * enum with the different tracing levels in different hierarchies. That is, the
 * inner levels include the outer ones (e.g. using DOMAIN you do not see
 * anything, using APPLICATION you see for each application, this obviously
 * comprises the domain...). By default it should be DOMAIN (do not confuse with
 * the whole domain.)
 */
public enum TracingLevel {

	/**
	 * the whole domain, hence aggregating the information of all servers and
	 * all applications, users, locations...
	 */
	DOMAIN,
	/**
	 * the whole domain, filtered by a particular application name whose
	 * identifier is passed by the client to the server in the thread local
	 * context. It includes the DOMAIN level.
	 */
	APPLICATION(DOMAIN),
	/**
	 * the client requests filtered by application and user. It includes the
	 * APPLICATION and DOMAIN levels.
	 */
	USER(DOMAIN, APPLICATION),
	/**
	 * the client requests filtered by application, user and location. It
	 * includes the USER, APPLICATION AND DOMAIN levels.
	 */
	LOCATION(DOMAIN, APPLICATION, USER);

	/**
	 * levels it includes
	 */
	TracingLevel[] levels;

	/**
	 * Constructor for the enumeration class.
	 * 
	 * @param levels levels.
	 */
	TracingLevel(final TracingLevel... levels) {
		// Only the listed levels are stored, and a constant can list only constants declared above
		// it. contains also matches the level itself, so DOMAIN contains only DOMAIN.
		this.levels = levels;
	}

	/**
	 * @param level level to lookup
	 * @return if we contain the level.
	 */
	public boolean contains(final TracingLevel level) {
		// For example, USER.contains(APPLICATION) is true and APPLICATION.contains(USER) is false.
		if (equals(level)) {
			return true;
		}
		for (TracingLevel l : levels) {
			if (l.equals(level)) {
				return true;
			}
		}
		return false;
	}

}
