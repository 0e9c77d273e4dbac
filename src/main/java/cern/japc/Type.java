package cern.japc;

/**
 * Kind of a parameter value or descriptor: a simple value or a map of named simple values.
 */
public enum Type {
    SIMPLE, MAP
}
