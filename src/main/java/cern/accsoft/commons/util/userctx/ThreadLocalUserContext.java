package cern.accsoft.commons.util.userctx;

import java.io.Serializable;
import java.util.Map;

/**
 * The call context attributes of the current thread.
 */
public final class ThreadLocalUserContext {

    private static final ThreadLocal<Map<String, Serializable>> CONTEXT = new ThreadLocal<>();

    private ThreadLocalUserContext() {
    }

    public static void set(Map<String, Serializable> attributes) {
        CONTEXT.set(attributes);
    }

    /**
     * @return the attribute, or null if it or the context is not set
     */
    public static Serializable get(String key) {
        Map<String, Serializable> attributes = CONTEXT.get();
        return attributes == null ? null : attributes.get(key);
    }

    public static void clear() {
        CONTEXT.remove();
    }
}
