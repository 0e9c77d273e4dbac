package cern.japc;

/**
 * Describes a map value: field name to {@link SimpleDescriptor}.
 */
public interface MapDescriptor extends ValueDescriptor {

    int size();

    String[] getNames();

    SimpleDescriptor get(String name);
}
