package cern.accsoft.commons.tracing;

/**
 * <p>
 * An interface for a converter that translates parameters of the domain into Strings to be printed on the client as
 * tracing values. If a general converter is needed, then the toString method should be specified for the list of all
 * classes used by the domain.
 * </p>
 * <p>
 * Note that the two methods are passed the object AND the action name.
 * </p>
 */
public interface TracingValueConverter {

	/**
	 * @param o object to convert into argument string value.
	 * @param action the action the reflective invocation suggests to perform (ultimately, the method name).
	 * @return the representation of the object as argument. Can be null.
	 */
	String getArgumentValue(final Object o, final String action);

	/**
	 * @param o object to convert into result string value.
	 * @param action the action the object is obtained from (ultimately, the method name).
	 * @return the representation of the object as result. Can be null.
	 */
	String getResultValue(final Object o, final String action);

}
