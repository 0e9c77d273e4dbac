/*
 * Builds each outgoing remote invocation and tags it with the calling application name and client
 * user name from the injected request holder, plus a unique client id when one can be created.
 */
package cern.accsoft.cals.extr.client.internal;

import cern.accsoft.cals.extr.client.service.RequestInfoHolder;

import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationFactory;

public class LoggingRemoteInvocationFactory implements RemoteInvocationFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(LoggingRemoteInvocationFactory.class);

    private RequestInfoHolder request;

    @Override
    public RemoteInvocation createRemoteInvocation(MethodInvocation methodInvocation) {
        RemoteInvocation ri = new RemoteInvocation(methodInvocation);
        ri.addAttribute("logging.client.app.name", request.getRequestInfo().getAppName());
        ri.addAttribute("logging.client.user.name", request.getRequestInfo().getClientName());
        // If creating the id fails, the failure is only logged and the invocation is still
        // returned, without the id attribute.
        try {
          ri.addAttribute("official.client.id", ClientUniqueIdCreator.createId());
        } catch (Exception e) {
          LOGGER.warn("Unable to create unique identifier. Exception: ", e);
        }
        return ri;
    }

    /**
     * The holder set here is read on every createRemoteInvocation call, so it has to be set before
     * the first invocation is built.
     */
    public void setRequest(RequestInfoHolder request) {
        this.request = request;
    }
}
