package cern.accsoft.cals.extr.client.export.steps;

/**
 * What an {@link ExecutionStep} draws on when it runs.
 */
public interface ExecutionSource {
}
