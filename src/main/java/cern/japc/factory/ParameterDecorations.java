/*
 * Decorates TransactionalParameter instances in two ways: an optional wrapper, switched on for the
 * whole instance at construction, and an adapter that presents a map parameter as one of its
 * fields, using the parameter and field names from a ParameterUrl.
 */
package cern.japc.factory;

import cern.japc.SimpleDescriptor;
import cern.japc.spi.IgnoreSetParameterDecorator;
import cern.japc.spi.ParameterUrl;
import cern.japc.spi.adaptation.FieldFilteringParameterAdapter;
import cern.japc.transaction.TransactionalParameter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ParameterDecorations {
    /**
     * Logs under the ParameterFactory category.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ParameterFactory.class);

    private final boolean areSetsIgnored;

    ParameterDecorations() {
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case; an absent property leaves sets enabled.
        this(Boolean.getBoolean("japc.parameter.ignore.set"));
    }

    ParameterDecorations(boolean areSetsIgnored) {
        this.areSetsIgnored = areSetsIgnored;
        if (areSetsIgnored) {
            LOGGER.warn("All set operations will be ignored on JAPC parameters");
        }
    }

    TransactionalParameter applyIgnoreSetParameterDecoratorIfNecessary(TransactionalParameter parameter) {
        // With the flag off, the same parameter comes back unwrapped.
        return (areSetsIgnored) ? new IgnoreSetParameterDecorator(parameter) : parameter;
    }

    TransactionalParameter applyFieldFilteringParameterAdapter(ParameterUrl simpleParameterUrl,
            SimpleDescriptor simpleValueDescriptor, TransactionalParameter mapParameter) {
        String fieldName = simpleParameterUrl.getFieldName();
        return new FieldFilteringParameterAdapter(mapParameter, simpleParameterUrl.getParameterName(), fieldName,
                simpleValueDescriptor);
    }
}
