package cern.accsoft.cals.extr.derivations;

/**
 * This class is just intended for listing the version number of all derivation classes in this jar.
 *
 */
public class Product { 

	/**
	 * Literal returned by getDerivationsVersion; it changes only when edited here.
	 */
	private static String version="1.4.5"; // derivations version
	
	static public String getDerivationsVersion() {
		return version;		
	}

}
