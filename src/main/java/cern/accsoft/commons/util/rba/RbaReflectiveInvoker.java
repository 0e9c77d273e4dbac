package cern.accsoft.commons.util.rba;

import java.io.Serializable;

/**
 * Access to the role-based-access (RBA) tokens of the caller. No RBA library is part of this build, so no token is
 * found, the user and host are null and the middle-tier token calls do nothing.
 */
public class RbaReflectiveInvoker {

    /**
     * @return the RBA token of the calling client, or null if there is none
     */
    public Serializable findRbaToken() {
        return null;
    }

    /**
     * Sets the token of the current call in the middle tier.
     */
    public void setMiddleTierRbaToken(Serializable token) {
        // no RBA library: nothing to set
    }

    /**
     * Clears the token of the current call in the middle tier.
     */
    public void clearMiddleTierRbaToken() {
        // no RBA library: nothing to clear
    }

    /**
     * @return the user of the middle-tier token, or null
     */
    public String getUserName() {
        return null;
    }

    /**
     * @return the host of the middle-tier token, or null
     */
    public String getHostName() {
        return null;
    }
}
