package cern.japc;

import java.io.Serializable;

/**
 * Selects the cycle (or period) a get, set or subscription applies to.
 */
public interface Selector extends Serializable {

    String getId();

    /**
     * @return the period in milliseconds, or a negative number when not periodic
     */
    int getPeriod();

    boolean isPeriodic();

    boolean isOnChange();

    ParameterValue getDataFilter();
}
