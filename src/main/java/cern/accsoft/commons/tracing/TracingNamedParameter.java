package cern.accsoft.commons.tracing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required because the name is read by reflection through
 * getParameterAnnotations.
 */
@Target( { ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface TracingNamedParameter {

	/**
	 * A parameter name to be displayed by the tracing.
	 */
	String value();

}
