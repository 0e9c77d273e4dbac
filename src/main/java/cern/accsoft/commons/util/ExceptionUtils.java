package cern.accsoft.commons.util;

/**
 * Helpers for presenting exceptions.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * Gives the exception and its causes as text: each as "class: message", followed by its stack frames. At most
     * maxLines frames are written in total; a negative maxLines means no limit.
     */
    public static String getCondensedStackTrace(Throwable t, int maxLines) {
        StringBuilder sb = new StringBuilder();
        int lines = 0;
        for (Throwable cur = t; cur != null; cur = cur.getCause()) {
            if (cur != t) {
                sb.append("Caused by: ");
            }
            sb.append(cur).append('\n');
            for (StackTraceElement frame : cur.getStackTrace()) {
                if (maxLines >= 0 && lines >= maxLines) {
                    return sb.append("\t...\n").toString();
                }
                sb.append("\tat ").append(frame).append('\n');
                lines++;
            }
        }
        return sb.toString();
    }
}
