/*
 * Builds one ProcessInfo when the class loads, from the application name, user, host and pid, and
 * hands that same instance to every caller of get().getProcessInfo().
 */
package cern.accsoft.commons.util.proc;

import java.io.File;
import java.net.InetAddress;

/**
 * Gives the process information of the running JVM. The application name is taken from the system property
 * <code>app.name</code>, else from the main class or jar.
 */
public final class ProcUtils {

    private static final ProcUtils INSTANCE = new ProcUtils();

    private final ProcessInfo processInfo;

    private ProcUtils() {
        processInfo = new ProcessInfo(findApplicationName(), System.getProperty("user.name"), findHostName(),
                ProcessHandle.current().pid());
    }

    public static ProcUtils get() {
        return INSTANCE;
    }

    public ProcessInfo getProcessInfo() {
        return processInfo;
    }

    private static String findApplicationName() {
        String name = System.getProperty("app.name");
        if (name == null) {
            String command = System.getProperty("sun.java.command", "").trim();
            // Takes the first word of the launch command, which is the main class or the jar path;
            // with no command the name is java.
            name = command.isEmpty() ? "java" : command.split(" ")[0];
            // For example, /opt/app/tool.jar gives tool and com.x.Main gives Main.
            name = name.endsWith(".jar") ? new File(name.substring(0, name.length() - 4)).getName()
                    : name.substring(name.lastIndexOf('.') + 1);
        }
        // Semicolons and equals signs become underscores because the official application id uses
        // them as separators.
        return name.replaceAll("[;=]", "_");
    }

    private static String findHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }
}
