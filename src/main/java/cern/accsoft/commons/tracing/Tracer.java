package cern.accsoft.commons.tracing;

import cern.accsoft.commons.tracing.aop.TracingAspect;
import cern.accsoft.commons.tracing.requests.ClientRequestInfo;
import cern.accsoft.commons.tracing.requests.ClientRequestInfoCollectorCache;
import cern.accsoft.commons.tracing.requests.impl.CacheJMXControl;
import cern.accsoft.commons.tracing.requests.impl.ClientRequestInfoCollectorCacheImpl;
import cern.accsoft.commons.tracing.requests.impl.ClientRequestInfoImpl;
import cern.accsoft.commons.tracing.util.JMXUtils;
import cern.accsoft.commons.util.ExceptionUtils;
import cern.accsoft.commons.util.proc.ProcUtils;
import cern.accsoft.commons.util.proc.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * The main class of this package. For each client request made to this server, users are responsible for invoking
 * addRequestToClient. ALWAYS always always remove the request (by invoking removeRequestFromClient in a finally block).
 * The method setTracingAspects allows setting a List of TracingAspect objects that specify certain actions to be
 * performed before and after tracing is done. For example, logging particular client requests, monitoring the amount of
 * different requests, etc.
 * </p>
 * <p>
 * The client requests are grouped by client application, client user and client location. However, the grouping
 * strategy can be modified in runtime using the tracing level(by default it is DOMAIN, making no distinction at all).
 * The tracing levels are ordered by hierarchy: APPLICATION, USER and LOCATION. If DOMAIN is selected tracing
 * information is aggregated in a central tracer. If APPLICATION is selected then the requests are grouped by the
 * application that has triggered them (and there is one tracer for each application). If USER is selected then the
 * requests are grouped by the user making them (including grouping by application). Finally, if LOCATION is selected
 * then the requests are grouped depending on where the application is running (including grouping by user and by
 * application). The grouping strategy can be modified in runtime using setTracingLevel.
 * </p>
 * <p>
 * For example, suppose a server run with DOMAIN level. Whenever a client request is added, this is passed only to the
 * central tracer (created whenever the tracers are initialized). If the tracing level is changed to APPLICATION, a
 * different tracer for each application logged into the server are created. Whenever a new tracer for an application is
 * created, the calls made by the user with the corresponding application are forwarded to this tracer.
 * </p>
 * <p>
 * Tracers over the different requests will be created on the fly. In other words, if the client requests and it is not
 * logged to the server, then there will be no tracers for this request. As soon as there is a request sent to the
 * server, then a tracer for the new group will be created. The MBeans using JMX, however, will survive. However, to
 * prevent the appearance of too many mbeans, old mbeans are removed 30 days after being created.
 * </p>
 * <p>
 * For each client request added, the following information is provided: <br>
 * - The user that made the request.<br>
 * - The method (if this was a proxied call with a remote broker).<br>
 * - The Application name that was passed by the client (this can be null). This helps identifying different application
 * running in the same server.<br>
 * - The host at which the client application is running (in case it is running in client mode, this field might not
 * say much as the RMI server might redirect the calls)<br>
 * - The time from which the request was started to request was added to the client.<br>
 * - Whether or not the request has already been answered (finished).<br>
 * - All the client requests made and the mean of the response time. Note that these values will only be updated
 * responses arriving through THIS tracer.
 * </p>
 */
public class Tracer implements TracerMBean, TracingConstants {

	/**
	 * Declared before TRACER, so the logger already exists when the static instance is built
	 * during class initialization.
	 */
	private static final Log LOGGER = LogFactory.getLog(Tracer.class);

	/**
	 * the tracing level
	 */
	private TracingLevel tracingLevel = DEFAULT_TRACING_LEVEL;

	/**
	 * the process info corresponding to the server.
	 */
	private static ProcessInfo serverProcessInfo;

	/**
	 * whether we are running or not (errors... temporary malfunction)
	 */
	private boolean running = true;

	/**
	 * status related to an error or the last status change (pause..)
	 */
	private String statusMessage = "RUNNING";

	/**
	 * time after which a running request is notified
	 */
	private long timeToNotifyRunningRequests = 60 * 1000;

	/**
	 * Cache of the collectors of requests. There will always be one central collector (application, user and location
	 * set to null). Depending on the tracing level, collectors for application, application+user or
	 * application+user+location are added on demand, so that removing a request always finds the same collectors it
	 * was added to.
	 */
	private final ClientRequestInfoCollectorCache collectorsCache;

	/**
	 * Built during class initialization. Static fields declared below this line, such as
	 * currentRequestInfo, are still null while the constructor runs, so the constructor must not
	 * use them.
	 */
	private static final Tracer TRACER = new Tracer();

	/**
	 * To be published at tracing server
	 * 
	 * @return tracer instance.
	 */
	public static Tracer getInstance() {
		return TRACER;
	}

	/**
	 * The request currently being processed by this thread. The class is only consistent as long as the clients
	 * always remove the requests they add.
	 */
	private static final ThreadLocal<ClientRequestInfo> currentRequestInfo = new ThreadLocal<ClientRequestInfo>();

	/**
	 * The aspects, typically for logging, profiling, or adding more information to the tracer itself.
	 */
	private List<TracingAspect> aspects = null;

	/**
	 * Private so that getInstance is the only way in. Each instance registers itself as the
	 * "Tracer" MBean and overwrites the static serverProcessInfo.
	 */
	private Tracer() {
		serverProcessInfo = ProcUtils.get().getProcessInfo();
		aspects = new ArrayList<TracingAspect>();
		ClientRequestInfoCollectorCacheImpl cache = new ClientRequestInfoCollectorCacheImpl();
		// The listener is attached before any collector is created, including the central one
		// below.
		cache.addListener(new CacheJMXControl());
		collectorsCache = cache;

		// add the lowest level to the tracers, this can never be removed.
		// this one is valid all the time (only the mbeans removed from the
		// server).
		collectorsCache.getCollectorOrCreateIfNotExist(null, null, null);

		// Goes through the collectors cache, so it can only run after the cache is assigned.
		setTimeToLiveMBeansDays(DEFAULT_REQUEST_MBEANS_TIME_TO_LIVE_DAYS);

		// register the clients request MBean.
		JMXUtils.registerMBean(this, null, "Tracer");
	}

	@Override
	public String getServerProcessInfo() {
		// Reads the process info captured once in the constructor, not the current one.
		return serverProcessInfo.getOfficialApplicationId();
	}

	/**
	 * After this, running stays false until setRunningMode(true). Add and remove then do nothing,
	 * so a fault in the tracer is reported once rather than on every request.
	 */
	private synchronized void handleException(final Exception e) {
		this.running = false;
		e.printStackTrace();
		this.statusMessage = "STOPPED" + ExceptionUtils.getCondensedStackTrace(e, 1000);
		LOGGER.error("Stopped intercepting client requests: " + ExceptionUtils.getCondensedStackTrace(e, -1));
	}

	@Override
	public String getStatus() {
		return this.statusMessage;
	}

	public void setTracingAspects(final List<TracingAspect> aspects) {
		this.aspects = aspects;
	}

	@Override
	public String[] getAspectClasses() {
		// Returns null rather than an empty array when no aspect list is set.
		String[] descriptions = null;
		int i = 0;
		if (this.aspects != null) {
			descriptions = new String[this.aspects.size()];
			for (TracingAspect behaviour : aspects) {
				descriptions[i++] = behaviour.getClass().getName();
			}
		}
		return descriptions;
	}

	/**
	 * To be invoked when all its subclasses are done.
	 * 
	 * @param request
	 *            the request invoked to be removed
	 */
	public void removeRequestFromClient(final ClientRequestInfo request) {
		try {
			// A null request is ignored. This covers doInvoke when extraction threw before the
			// request was built.
			if (request != null && this.running) {
				// a request must be finished
				ClientRequestInfoImpl.class.cast(request).setFinished();
				// After advices see the request already marked finished, but still inside the
				// collectors.
				executeAfterAdvices(request);
				collectorsCache.getCollectorOrCreateIfNotExist(null, null, null).removeRequest(request);

				// The level the request was added at, not the current one, which may have been
				// changed meanwhile.
				TracingLevel addedLevel = ClientRequestInfoImpl.class.cast(request).getTracingLevel();
				// if you add here, please correct the levels logic in addRequestToClient
				if (addedLevel.contains(TracingLevel.APPLICATION)) {
					collectorsCache.getCollectorOrCreateIfNotExist(request.getClientApplication(), null, null)
							.removeRequest(request);
				}
				if (addedLevel.contains(TracingLevel.USER)) {
					collectorsCache.getCollectorOrCreateIfNotExist(request.getClientApplication(), request.getClientUser(), null)
							.removeRequest(request);
				}
				if (addedLevel.contains(TracingLevel.LOCATION)) {
					collectorsCache.getCollectorOrCreateIfNotExist(request.getClientApplication(), request.getClientUser(),
							request.getClientLocation()).removeRequest(request);
				}
				// Clearing the slot lets the next addRequestToClient on this thread find no stale
				// request.
				currentRequestInfo.set(null);
			}
		} catch (Exception e) {
			// we catch all exception not only to prevent the tracer from interfering with the
			// functioning of the server but for two more important reasons:
			// - if it is fired, we need to know (e.g. tracer is misbehaving).
			// - that way we can also prevent further
			// exceptions to be thrown
			handleException(e);
		}
	}

	/**
	 * Allows adding a client request to the client.
	 * 
	 * @param request
	 *            the request
	 */
	public synchronized void addRequestToClient(final ClientRequestInfo request) {
		try {
			if (request != null && this.running) {
				// A leftover request on this thread means the previous caller never called
				// removeRequestFromClient. It is removed first so it does not stay open in the
				// collectors.
				ClientRequestInfo staleRequest = currentRequestInfo.get();
				if (staleRequest != null) {
					LOGGER.error("The request " + staleRequest
							+ " was not removed correctly (forcing to remove). "
							+ "The method removeRequestFromClient must ALWAYS be invoked "
							+ "(typically in a finally block) after addRequestToClient");
					removeRequestFromClient(staleRequest);
				}
				// Set before the advices run, so getCurrentRequestInfo already returns this
				// request inside before advices.
				currentRequestInfo.set(request);
				executeBeforeAdvices(request);
				// The central collector receives every request, whatever the level.
				collectorsCache.getCollectorOrCreateIfNotExist(null, null, null).addRequest(request);
				ClientRequestInfoImpl.class.cast(request).setTracingLevel(tracingLevel);

				// if you add here, please correct the levels logic in removeRequestFromClient!!!!!!!!!!!!
				if (tracingLevel.contains(TracingLevel.APPLICATION)) {
					collectorsCache.getCollectorOrCreateIfNotExist(request.getClientApplication(), null, null).addRequest(
							request);
				}
				if (tracingLevel.contains(TracingLevel.USER)) {
					collectorsCache.getCollectorOrCreateIfNotExist(request.getClientApplication(), request.getClientUser(), null)
							.addRequest(request);
				}
				if (tracingLevel.contains(TracingLevel.LOCATION)) {
					collectorsCache.getCollectorOrCreateIfNotExist(request.getClientApplication(), request.getClientUser(),
							request.getClientLocation()).addRequest(request);
				}
			}
		} catch (Exception e) {
			// we catch all exception not only to prevent the tracer from interfering with the
			// functioning of the server but for two more important reasons:
			// - if it is fired, we need to know (e.g. tracer is misbehaving).
			// - that way we can also prevent further
			// exceptions to be thrown
			handleException(e);
		}
	}

	@Override
	public boolean getRunningMode() {
		return this.running;
	}

	@Override
	public void setRunningMode(final boolean running) {
		// Setting false keeps the current status message. Setting true clears a STOPPED status.
		this.running = running;
		if (running) {
			this.statusMessage = "RUNNING";
		}
	}

	@Override
	public String getTracingLevel() {
		return tracingLevel.name();
	}

	/**
	 * Sets the tracing level; an invalid level falls back to DOMAIN.
	 */
	@Override
	public synchronized void setTracingLevel(final String tracingLevel) {
		try {
			if (tracingLevel != null) {
				// Case-insensitive, so "user" selects USER. A null argument leaves the level
				// unchanged.
				this.tracingLevel = TracingLevel.valueOf(tracingLevel.toUpperCase());
			}
		} catch (Exception e) {
			LOGGER.error("Invalid tracing level: " + tracingLevel + ". Setting level to " + TracingLevel.DOMAIN);
			this.tracingLevel = TracingLevel.DOMAIN;
		}
	}

	public ClientRequestInfo getCurrentRequestInfo() {
		return currentRequestInfo.get();
	}

	public List<TracingAspect> getTracingAspects() {
		return this.aspects;
	}

	@Override
	public int getTimeToLiveMBeansDays() {
		return collectorsCache.getTimeToLiveMBeansDays();
	}

	@Override
	public void setTimeToLiveMBeansDays(final int timeToLiveMBeanDays) {
		collectorsCache.setTimeToLiveMBeansDays(timeToLiveMBeanDays);
	}

	/**
	 * Executes all before advices.
	 * 
	 * @param request the request.
	 */
	private void executeBeforeAdvices(final ClientRequestInfo request) {
		// Each aspect is isolated: a failing advice is logged, and the remaining aspects and the
		// tracing still run.
		for (TracingAspect aspect : this.aspects) {
			// advices must not interfere with the working of the Tracer.
			try {
				aspect.before(request);
			} catch (Exception e) {
				LOGGER.error("Before advice " + aspect + " has produced an error: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Executes all after advices.
	 * 
	 * @param request the request.
	 */
	private void executeAfterAdvices(final ClientRequestInfo request) {
		// Same isolation as for before advices, so one aspect cannot keep a request from leaving
		// the collectors.
		for (TracingAspect aspect : this.aspects) {
			// advices must not interfere with the working of the Tracer.
			try {
				aspect.after(request);
			} catch (Exception e) {
				LOGGER.error("After advice " + aspect + " has produced an error: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public long getTimeToNotifyRunningRequestsMillis() {
		return timeToNotifyRunningRequests;
	}

	@Override
	public void setTimeToNotifyRunningRequestsMillis(long runningRequestTimeToNotify) {
		this.timeToNotifyRunningRequests = runningRequestTimeToNotify;

	}
}
