/*
 * Holds the header of one acquired value in three mutable fields set after construction. Only the
 * selector can be read back, the two stamps appear only in toString, and both update flags are
 * fixed to false.
 */
package cern.japc.spi;

import cern.japc.Selector;
import cern.japc.ValueHeader;

/**
 * Header of an acquired value: acquisition time, cycle time and selector.
 */
public class ValueHeaderImpl implements ValueHeader {

    private static final long serialVersionUID = 1L;

    private long acqStampMillis;
    private long cycleStamp;
    private Selector selector;

    public ValueHeaderImpl() {
    }

    public void setAcqStampMillis(long acqStampMillis) {
        this.acqStampMillis = acqStampMillis;
    }

    public void setCycleStamp(long cycleStamp) {
        this.cycleStamp = cycleStamp;
    }

    @Override
    public Selector getSelector() {
        return selector;
    }

    public void setSelector(Selector selector) {
        this.selector = selector;
    }

    @Override
    public boolean isFirstUpdate() {
        return false;
    }

    @Override
    public boolean isImmediateUpdate() {
        return false;
    }

    @Override
    public String toString() {
        // A header whose setters were never called prints as [acqStamp=0 ms, cycleStamp=0,
        // selector=null].
        return "[acqStamp=" + acqStampMillis + " ms, cycleStamp=" + cycleStamp + ", selector=" + selector + "]";
    }
}
