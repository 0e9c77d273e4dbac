/*
 * Possible outcomes of a sanity check run; BUSY means a run is already in progress.
 */
package cern.accsoft.commons.mgt.jmx.sanity;

public enum Assessment {
    OK,
    ERROR,
    UNAVAILABLE,
    BUSY
}
