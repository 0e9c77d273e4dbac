/*
 * Stand-in for the log4j appender of the central log server (cern.cmw.log.sources.log4j.CmwLogAppender), an outside
 * system not available here. It sends each event as one UDP datagram to the log server: the "host:port" in the system
 * property cmw.log.server, or else this machine (localhost) at the port of the server name the code gives, so that
 * no run reaches the host named in the code.
 */
package cern.cmw.log.sources.log4j;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Sends each event as the text <code>domain|subDomain|sourceName|LEVEL|message</code> in one UDP datagram.
 */
public class CmwLogAppender extends AppenderSkeleton {

    private final DatagramSocket socket;

    private String domain;
    private String subDomain;
    private String sourceName;
    private String serverName;

    private InetAddress serverAddress;
    private int serverPort;

    public CmwLogAppender() throws UnknownHostException, SocketException {
        this.socket = new DatagramSocket();
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * @param serverName "host:port"
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public void activateOptions() {
        String server = System.getProperty("cmw.log.server",
                "localhost" + serverName.substring(serverName.lastIndexOf(':')));
        try {
            int pos = server.lastIndexOf(':');
            serverAddress = InetAddress.getByName(server.substring(0, pos));
            serverPort = Integer.parseInt(server.substring(pos + 1));
        } catch (Exception e) {
            serverAddress = null;
            LogLog.error("CmwLogAppender: cannot use log server '" + server + "': " + e);
        }
    }

    @Override
    protected void append(LoggingEvent event) {
        if (serverAddress == null) {
            return;
        }
        byte[] data = (domain + "|" + subDomain + "|" + sourceName + "|" + event.getLevel() + "|"
                + event.getRenderedMessage()).getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, serverAddress, serverPort));
        } catch (Exception e) {
            LogLog.error("CmwLogAppender: cannot send to the log server: " + e);
        }
    }

    @Override
    public void close() {
        closed = true;
        socket.close();
    }

    @Override
    public boolean requiresLayout() {
        return false;
    }
}
