package cern.accsoft.cals.extr.client.export.steps;

/**
 * Where the result of an {@link ExecutionStep} is bound.
 */
public interface Binding {
}
