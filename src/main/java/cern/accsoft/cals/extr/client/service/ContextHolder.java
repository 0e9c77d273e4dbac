package cern.accsoft.cals.extr.client.service;

import org.springframework.context.ApplicationContext;

/**
 * Keeps the client's Spring context once it is built.
 */
public final class ContextHolder {

    private static volatile ApplicationContext context;

    private ContextHolder() {
    }

    public static void setContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }
}
