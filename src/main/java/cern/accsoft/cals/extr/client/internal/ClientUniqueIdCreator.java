package cern.accsoft.cals.extr.client.internal;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Makes the id that tells apart the client processes: <code>host=..;pid=..</code>.
 */
public final class ClientUniqueIdCreator {

    private ClientUniqueIdCreator() {
    }

    /**
     * @throws UnknownHostException if the local host name cannot be found
     */
    public static String createId() throws UnknownHostException {
        return "host=" + InetAddress.getLocalHost().getHostName() + ";pid=" + ProcessHandle.current().pid();
    }
}
