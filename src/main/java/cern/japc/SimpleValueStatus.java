package cern.japc;

import java.io.Serializable;

/**
 * Immutable status of a simple value: an acquisition status and a control status.
 */
public class SimpleValueStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private final SimpleValueAqnStatus aqnStatus;
    private final SimpleValueControlStatus controlStatus;

    /**
     * The default status: everything OK.
     */
    public SimpleValueStatus() {
        this(SimpleValueAqnStatus.OK, SimpleValueControlStatus.OK);
    }

    public SimpleValueStatus(SimpleValueAqnStatus aqnStatus, SimpleValueControlStatus controlStatus) {
        this.aqnStatus = aqnStatus;
        this.controlStatus = controlStatus;
    }

    public SimpleValueAqnStatus getAqnStatus() {
        return aqnStatus;
    }

    public SimpleValueControlStatus getControlStatus() {
        return controlStatus;
    }
}
