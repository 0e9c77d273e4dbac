/*
 * Joins a ContextAwareRemoteInvocationFactory and a ContextAwareRemoteInvocationExecutor inside a
 * Spring AOP proxy, with no transport between them. It checks that context values travel with a
 * call into ThreadLocalUserContext on the serving side and are gone afterwards, including when the
 * call throws.
 */
package cern.accsoft.commons.util.userctx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cern.accsoft.commons.util.proc.ProcUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.aopalliance.intercept.MethodInterceptor;
import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.remoting.support.RemoteInvocation;

class CallContextTest {

    /** Reads the call context on the server side. */
    public static class Target implements Supplier<String> {
        @Override
        public String get() {
            // A fail entry in the context makes the call throw, which lets the test check cleanup
            // after a failure.
            if (ThreadLocalUserContext.get("fail") != null) {
                throw new IllegalStateException("failing call");
            }
            return ThreadLocalUserContext.get("CTX_CLIENT_ID") + "|" + ThreadLocalUserContext.get("user") + "|"
                    + ThreadLocalUserContext.get("site");
        }
    }

    @SuppressWarnings("unchecked")
    private static Supplier<String> client(Map<String, Serializable> staticContext) {
        ContextAwareRemoteInvocationFactory factory = new ContextAwareRemoteInvocationFactory();
        // This provider supplies user and site for calls made through this proxy.
        factory.setInvocationContextProviders(List.of(() -> Map.of("user", "alice", "site", "provider")));
        factory.setStaticInvocationContext(staticContext);
        ContextAwareRemoteInvocationExecutor executor = new ContextAwareRemoteInvocationExecutor();
        Target target = new Target();
        // Each proxied call becomes a RemoteInvocation that the executor runs at once against
        // target on the same thread, which is why Target can read the context through a
        // thread-local.
        ProxyFactory pf = new ProxyFactory(Supplier.class, (MethodInterceptor) mi -> {
            RemoteInvocation ri = factory.createRemoteInvocation(mi);
            try {
                return executor.invoke(ri, target);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // Unwrapping the reflective wrapper lets the caller see the target's own
                // IllegalStateException.
                throw e.getCause();
            }
        });
        return (Supplier<String>) pf.getProxy();
    }

    @Test
    void attributesAreSetForTheCallAndClearedAfter() {
        // a provider's value wins over the static one for the same key
        Supplier<String> proxy = client(Map.of("site", "static"));
        // The executor is expected to put this process's official application id under
        // CTX_CLIENT_ID.
        String clientId = ProcUtils.get().getProcessInfo().getOfficialApplicationId();
        assertEquals(clientId + "|alice|provider", proxy.get());
        // After the call, the caller's thread holds no context.
        assertNull(ThreadLocalUserContext.get("CTX_CLIENT_ID"));

        assertThrows(IllegalStateException.class, () -> client(Map.of("fail", true)).get());
        // The failing call must still clear its values.
        assertNull(ThreadLocalUserContext.get("user"));
    }
}
