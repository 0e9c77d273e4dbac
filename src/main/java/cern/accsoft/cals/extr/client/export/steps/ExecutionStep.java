/*
 * Unit of work run against an execution source that returns a typed result and exposes its
 * binding.
 */
package cern.accsoft.cals.extr.client.export.steps;

public interface ExecutionStep<T> {

    T execute(ExecutionSource serviceFactory);

    Binding getBinding();

}
