package cern.accsoft.commons.util.userctx;

import cern.accsoft.commons.util.rba.RbaReflectiveInvoker;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationExecutor;

/**
 * Server-side executor that exposes one call's attributes and RBA token on the executing thread
 * for the duration of that call, and removes both once the call ends.
 */
public class ContextAwareRemoteInvocationExecutor implements RemoteInvocationExecutor {

    /** Class logger */
    private static final Logger LOG = LoggerFactory.getLogger(ContextAwareRemoteInvocationExecutor.class);

    /**
     * This object is used to set and clear the middle-tier RBA token carried by the remote invocation
     */
    private static final RbaReflectiveInvoker rbaReflectiveInvoker = new RbaReflectiveInvoker();

    /**
     * @see org.springframework.remoting.support.RemoteInvocationExecutor#invoke(org.springframework.remoting.support.RemoteInvocation,
     *      java.lang.Object)
     */
    @Override
    public final Object invoke(RemoteInvocation invocation, Object targetObject) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {

        // let's set the call context attributes made available via the thread-local
        // the attributes and the client identity string have been already added by the factory
        ThreadLocalUserContext.set(invocation.getAttributes());
        // The token is read from the attribute the client-side factory adds under this key, and
        // may be null when the client added none.
        rbaReflectiveInvoker.setMiddleTierRbaToken(invocation.getAttribute("CTX_RBA_TOKEN"));

        if (LOG.isDebugEnabled()) {
            LOG.debug("Set server-side thread-local context to " + invocation.getAttributes());
            LOG.debug("Invoking " + targetObject.getClass().getSimpleName() + "." + invocation.getMethodName() + "("
                    + "...) from " + invocation.getAttribute("CTX_CLIENT_ID"));
        }

        try {
            return doInvoke(invocation, targetObject);
        } catch (InvocationTargetException ex) {
            // The target's own exception is logged, and the wrapper is rethrown unchanged so the
            // remoting layer can return it to the caller.
            LOG.warn("Exception in " + invocation.getMethodName() + ": " + ex.getCause().getMessage(), ex.getCause());
            throw ex;
        } finally {
            // Clearing in finally matters because server threads are reused. Without it, the next
            // call on this thread would see this caller's context and token.
            ThreadLocalUserContext.clear();
            rbaReflectiveInvoker.clearMiddleTierRbaToken();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Cleared server-side thread-local context");
            }
        }
    }

    /**
     * Hook for subclasses. It runs while the context is set and inside the try, so its exceptions
     * still trigger the clean-up.
     */
    protected Object doInvoke(RemoteInvocation invocation, Object targetObject) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        return invocation.invoke(targetObject);
    }

}
