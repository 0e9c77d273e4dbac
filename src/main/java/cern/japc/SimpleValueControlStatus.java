package cern.japc;

/**
 * Control part of a {@link SimpleValueStatus}.
 */
public enum SimpleValueControlStatus {
    OK, WARNING, ERROR
}
