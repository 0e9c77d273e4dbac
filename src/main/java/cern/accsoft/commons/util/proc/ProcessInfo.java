/*
 * Immutable holder of an application's name, user, host and pid, which getOfficialApplicationId
 * joins into one key=value string.
 */
package cern.accsoft.commons.util.proc;

/**
 * Information about a running process.
 */
public class ProcessInfo {

    private final String applicationName;
    private final String userName;
    private final String hostName;
    private final long pid;

    public ProcessInfo(String applicationName, String userName, String hostName, long pid) {
        this.applicationName = applicationName;
        this.userName = userName;
        this.hostName = hostName;
        this.pid = pid;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * @return the id the process is known by: <code>app=..;uid=..;host=..;pid=..</code>
     */
    public String getOfficialApplicationId() {
        // For example, app tool, user op, host h1 and pid 42 give app=tool;uid=op;host=h1;pid=42,
        // and a null field shows as null.
        return "app=" + applicationName + ";uid=" + userName + ";host=" + hostName + ";pid=" + pid;
    }
}
