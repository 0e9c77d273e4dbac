package cern.japc;

/**
 * Acquisition part of a {@link SimpleValueStatus}.
 */
public enum SimpleValueAqnStatus {
    OK, WARNING, ERROR
}
