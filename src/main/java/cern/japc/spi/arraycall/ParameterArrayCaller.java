package cern.japc.spi.arraycall;

/**
 * Calls an array of parameters at once. Implementations are created by {@link ParameterArrayCallerManager} through
 * a public constructor taking the caller id (a String).
 */
public interface ParameterArrayCaller {
}
