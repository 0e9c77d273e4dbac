/*
 * Records which derivation applies to a named variable between a start and an end stamp. The
 * fields are final and set only in the constructor, which checks nothing, so any of them may be
 * null.
 */
package cern.accsoft.cals.extr.domain.core.deriveddata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The derivation applied to a variable over one period; a null derivation means raw data.
 */
public class ApplicableDerivation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String variableName;
    private final Derivation derivation;
    private final Timestamp startTime;
    private final Timestamp endTime;

    /**
     * The stamps are stored as given, not copied.
     */
    public ApplicableDerivation(String variableName, Derivation derivation, Timestamp startTime, Timestamp endTime) {
        this.variableName = variableName;
        this.derivation = derivation;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getVariableName() {
        return variableName;
    }

    public Derivation getDerivation() {
        return derivation;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        // Shows the derivation's class name, or "raw" when none is set; a null name or stamp
        // prints as "null".
        return variableName + " " + (derivation == null ? "raw" : derivation.getClassName()) + " " + startTime + " - "
                + endTime;
    }
}
