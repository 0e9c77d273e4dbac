package cern.accsoft.commons.util.userctx;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.commons.util.proc.ProcUtils;
import cern.accsoft.commons.util.proc.ProcessInfo;
import cern.accsoft.commons.util.rba.RbaReflectiveInvoker;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationFactory;

/**
 * Client-side factory that attaches caller context to each remote invocation, in this order:
 * client id, RBA token, provider attributes, static attributes.
 */
public class ContextAwareRemoteInvocationFactory implements RemoteInvocationFactory {

    /** Class logger */
    private static final Logger LOG = LoggerFactory.getLogger(ContextAwareRemoteInvocationFactory.class);

    /**
     * This object is used to find the RBA token to be added to the remote invocation
     */
    private static final RbaReflectiveInvoker rbaReflectiveInvoker = new RbaReflectiveInvoker();

    /* Process information providing the official application id of the client. */
    private ProcessInfo pi = ProcUtils.get().getProcessInfo();

    /* Some elements of the call context are static, as they span the whole application */
    private Map<String, Serializable> staticInvocationContext;

    /* Providers of further attributes to be added to the call context */
    private List<InvocationContextProvider> invocationContextProviders;

    /**
     * @see org.springframework.remoting.support.RemoteInvocationFactory#createRemoteInvocation(org.aopalliance.intercept.MethodInvocation)
     */
    @Override
    public RemoteInvocation createRemoteInvocation(MethodInvocation methodInvocation) {

        RemoteInvocation ri = new RemoteInvocation(methodInvocation);

        // Any failure while collecting context is logged and swallowed. The call still goes out,
        // carrying whatever attributes were added before the failure.
        try {

            /* official client id */
            if (pi != null) {
                ri.addAttribute("CTX_CLIENT_ID", pi.getOfficialApplicationId());
            }

            /* extract RBA token by reflection */
            Serializable token = rbaReflectiveInvoker.findRbaToken();
            if (token != null) {
                // The server-side executor reads the token back under this same key.
                ri.addAttribute("CTX_RBA_TOKEN", token);
            }

            /*
             * if we have a bunch of user context 'extractors', let's get more info from the context - a common case is
             * the user context interface/implementation that a client uses to set this or that data
             */
            List<InvocationContextProvider> iaps = getInvocationContextProviders();
            if (iaps != null) {
                // Spring's RemoteInvocation refuses to rebind an existing attribute key and throws
                // IllegalStateException. That exception is logged and the value skipped, so the
                // first value added for a key wins and list order decides between providers.
                for (InvocationContextProvider iap : iaps) {
                    // If either assertion throws, the outer catch logs it, and the remaining
                    // providers and the static context are not added.
                    Assert.notNull(iap, "null InvocationContextProvider");
                    Map<String, Serializable> attrMap = iap.getAttributeMap();
                    Assert.notNull(attrMap, iap + " returned null map");
                    Set<String> keys = attrMap.keySet();
                    for (String key : keys) {
                        try {
                            ri.addAttribute(key, attrMap.get(key));
                        } catch (IllegalStateException ex) {
                            LOG.warn("Failed to add value as attribute to RemoteInvocation object", ex);
                        }
                    }
                }
            }

            /*
             * if the context always set the same values as attributes, there is no need to get them from the
             * application context
             */
            if (staticInvocationContext != null) {
                // Static attributes come last, so a key already set by the client id, the token or
                // a provider keeps that earlier value.
                Set<String> keys = staticInvocationContext.keySet();
                for (String key : keys) {
                    try {
                        ri.addAttribute(key, staticInvocationContext.get(key));
                    } catch (IllegalStateException ex) {
                        LOG.warn("Failed to add value as attribute to RemoteInvocation object", ex);
                    }
                }
            }

        } catch (Exception ex) { // the context couldn't be extracted
            LOG.warn("Failed to add value as attribute to RemoteInvocation object", ex);
        }

        return ri;
    }

    public final Map<String, Serializable> getStaticInvocationContext() {
        return staticInvocationContext;
    }

    /**
     * Null, the initial value, means no static attributes are added.
     */
    public final void setStaticInvocationContext(Map<String, Serializable> staticInvocationContext) {
        this.staticInvocationContext = staticInvocationContext;
    }

    public final List<InvocationContextProvider> getInvocationContextProviders() {
        return invocationContextProviders;
    }

    /**
     * Null, the initial value, means no providers are consulted.
     */
    public final void setInvocationContextProviders(List<InvocationContextProvider> iaps) {
        this.invocationContextProviders = iaps;
    }

}
