package cern.japc;

/**
 * Status of a value or of a decoded bit-pattern field item.
 */
public enum ValueStatus {
    OK, WARNING, ERROR, UNDEFINED
}
