package cern.accsoft.commons.tracing.aop;

import cern.accsoft.commons.tracing.requests.ClientRequestInfo;

/**
 * <p>The interface which describes which actions are triggered, when a request is entering our system and when a request
 * goes out of our system.</p>
 * <p>A tracing aspect can be attached to the {@link cern.accsoft.commons.tracing.TracingService} component.</p>
 * 
 *
 */
public interface TracingAspect {
	/**
	 * method called before a request enters out system
	 * @param request requestinfo.
	 */
	void before(ClientRequestInfo request);
	
	/**
	 * method called after a request goes out of our system
	 * @param request requestinfo.
	 */	
    void after(ClientRequestInfo request);
}
