package cern.accsoft.commons.tracing;

import cern.accsoft.commons.tracing.aop.TracingAspect;
import cern.accsoft.commons.tracing.aop.spi.TracingStatisticsWriter;
import cern.accsoft.commons.tracing.requests.ClientRequestInfo;
import cern.accsoft.commons.tracing.requests.impl.ClientRequestInfoFactory;
import cern.accsoft.commons.tracing.util.ClientInfoUtils;
import cern.accsoft.commons.util.rba.RbaReflectiveInvoker;
import cern.accsoft.commons.util.userctx.ContextAwareRemoteInvocationExecutor;
import cern.accsoft.commons.util.userctx.ThreadLocalUserContext;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * InvocationExecutor implementation for tracing/profiling/logging. Use property <code>tracingAspects</code> to populate
 * behaviours that will be executed before and after the invocation of the service.
 * 
 * <p>
 * It is sort of an interceptor for all calls made to a server by a client, which in this server is identified as the
 * <code>ClientRequest</code>. More specifically, this class is able to intercept all calls made by a componen X whose
 * method "doInvoke" is called...typically, no filtering is done to the incoming calls for the default implementation.
 * </p>
 * <p>
 * Note that very basic information is always logged for each client request. This comprises the source application,
 * source hostname, source user, the method name, the parameter values (the String representation)... Hence, upon
 * creation of this class it is possible to describe a TracingValueConverter. For the moment, this converter needs to
 * be specific since the tracing package does not know anything specific about the domain objects of the server
 * application.
 * </p>
 * <p>
 * Note that this implementation also uses RBAC to determine the user and location whenever
 * replaceProcessInfoWithRBACInfo is set to true (the default). RBAC can return null whenever the user of the
 * application cannot (yet) be obtained, for example if executing in standalone. In this case the user and location
 * of the client request are taken from the official application id.
 * </p>
 * <p>
 * The converter is only used if one is set. Without it, no specific information of the domain classes is logged
 * (only the method name).
 * </p>
 * <p>
 * Finally, a parameter for the tracing level can be set in configuration (by default it is DOMAIN).
 * </P>
 * 
 */
public class TracingInvocationExecutor extends ContextAwareRemoteInvocationExecutor implements InitializingBean {

	private static final Log LOGGER = LogFactory.getLog(TracingInvocationExecutor.class);

	/**
	 * For reflective calls (if RBAC included). Create only once....
	 */
	private static final RbaReflectiveInvoker rbaReflectiveInvoker = new RbaReflectiveInvoker();

	/**
	 * One Tracer per process. Every executor instance feeds and configures the same one, so
	 * aspects, level and MBean time to live set through one executor apply to all.
	 */
	private static final Tracer tracer = Tracer.getInstance();

	/**
	 * Used as the application name, and as the id given to the properties parser, when the user
	 * context has no client id.
	 */
	private static final String DEFAULT_APPLICATION_ID = "unknown_application_id";

	/**
	 * used to obtain the tracing representation of the objects used as arguments/results by the tracer.
	 */
	private TracingValueConverter tracingConverter;

	/**
	 * call RBA if the process info is added to the client (otherwise it will be redundant). This is, unless otherwise
	 * specified, recommended.
	 */
	private boolean replaceWithRBACInfo = true;

	/**
	 * adds a tracing aspect for statistics purposes if this has not been added explicitly.
	 */
	private boolean writeStats = true;

	/**
	 * {@inheritDoc}
	 * <p>
	 * just do the tracing and pass the call to this method. See class level documentation for more details.
	 * </p>
	 */
	@Override
	protected final Object doInvoke(final RemoteInvocation invocation, final Object targetObject)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// Declared outside the try so the finally block can see it. It stays null if extraction
		// throws, and removeRequestFromClient ignores null.
		ClientRequestInfo request = null;
		try {
			try {
				// Here we add the call to the tracing and finished at the end
				// in a finally block!!! That way
				// the methods can throw exceptions without worrying about
				// tracing them properly
				request = extractClientRequestInfo(invocation, targetObject);
				// Arguments are attached before the request is added, so before advices already
				// see them. Without a converter only the action name is recorded.
				if (tracingConverter != null) {
					setRequestInfoArgs(request, invocation, targetObject, request.getAction());
				}
				tracer.addRequestToClient(request);
				Object result = doInvokeTrac(invocation, targetObject);
				if (tracingConverter != null) {
					setClientRequestResult(request, result, request.getAction());
				}
				return result;
			} catch (InvocationTargetException ex) {
				setClientRequestException(request, ex.getTargetException());
				// For an InvocationTargetException, getCause returns the same throwable as
				// getTargetException.
				LOGGER.warn("Exception in " + invocation.getMethodName() + ": " + ex.getCause().getMessage(), ex.getCause());
				throw ex;
			}
		} finally {
			// Runs on every exit path, so the thread-local slot is freed even when the target
			// method throws.
			tracer.removeRequestFromClient(request);
		}
	}

	/**
	 * Logs the call to the tracer.
	 * 
	 * @param invocation
	 *            the remote invocation
	 * @param targetObject
	 *            the target object
	 * @return result of doInvoke in super class
	 * @throws NoSuchMethodException
	 *             if there are problems with reflection
	 * @throws IllegalAccessException
	 *             if there are problems with reflection
	 * @throws InvocationTargetException
	 *             if there are problems with reflection
	 */
	protected Object doInvokeTrac(final RemoteInvocation invocation, final Object targetObject) throws NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {
		return invocation.invoke(targetObject);
	}

	private void setRequestInfoArgs(final ClientRequestInfo request, final RemoteInvocation invocation, final Object targetObject,
			final String action) {
		if (request != null && invocation != null && targetObject != null) {
			String[] paramNames = getParameterNames(invocation, targetObject);
			String[] args = getArgumentsRepresentation(invocation.getArguments(), action);
			if (args != null && args.length > 0) {
				for (int i = 0; i < args.length; i++) {
					// Without names, arguments are keyed by zero-based position: "param0",
					// "param1", and so on.
					if (paramNames == null) {
						request.addNewArgument("param" + i, args[i]);
					} else if (i < paramNames.length) {
						request.addNewArgument(paramNames[i], args[i]);
					}
				}
			}
		} else {
			LOGGER.error("Not able to create request info");
		}
	}

	private void setClientRequestResult(final ClientRequestInfo request, final Object result, final String action) {
		// A null result leaves the result value unset.
		if (request != null && result != null) {
			request.setResultValue(getTracingValueRepresentationForResult(result, action));
		}
	}

	private void setClientRequestException(final ClientRequestInfo request, final Throwable t) {
		if (request != null && t != null) {
			request.setException(t);
		}
	}

	private String getTracingValueRepresentationForResult(final Object object, final String action) {
		if (tracingConverter != null && object != null) {
			// A converter failure is logged and yields null, so a bad converter never breaks the
			// remote call.
			try {
				return tracingConverter.getResultValue(object, action);
			} catch (Exception e) {
				LOGGER.error("Tracing Translator didn't succeed to convert the result " + object + " message:" + e.getMessage());
				return null;
			}
		}
		return null;
	}

	private String getTracingValueRepresentationForArguments(final Object object, final String action) {
		if (tracingConverter != null && object != null) {
			try {
				return tracingConverter.getArgumentValue(object, action);
			} catch (Exception e) {
				LOGGER.error("Tracing Translator didn't succeed to convert the argument " + object + " message:" + e.getMessage());
				return null;
			}
		}
		return null;
	}

	/**
	 * Extract the client request.
	 */
	private ClientRequestInfo extractClientRequestInfo(final RemoteInvocation invocation, final Object targetObject) {
		ClientRequestInfo request = null;
		if (invocation != null && targetObject != null) {
			// this assures one tries to link the java method call with a tag in the configuration
			// file through the action name.
			String actionName = getActionName(invocation);
			System.out.println("tracing:" + actionName);
			// Application, user and location are each read from the thread's user context in
			// separate calls.
			request = ClientRequestInfoFactory.newClientRequestInfo(findClientApplication(), findClientUser(),
					findClientLocation(), actionName);

			// copy the properties of the official application id into the request.
			Properties properties = ClientInfoUtils.convertOfficialApplicationIdProperties(extractOfficialApplicationId());
			// Every key of the parsed client id is copied onto the request as a property.
			if (properties != null) {
				for (Object key : properties.keySet()) {
					request.setProperty(key.toString(), properties.getProperty(key.toString()));
				}
			}
		}
		return request;
	}

	/**
	 * @param invocation
	 *            the invocation
	 * @return the name of the action this is trying to perform. The default implementation just returns the method name.
	 */
	protected String getActionName(final RemoteInvocation invocation) {
		return invocation.getMethodName();
	}

	/**
	 * @return the user, or null if it cannot be determined
	 */
	protected String findClientUser() {
		String user = null;
		// The user starts as "uid" from the client id. The RBAC name replaces it when
		// replaceWithRBACInfo is on and RBAC returns non-null. RBAC is queried even when
		// replacement is off.
		Properties properties = ClientInfoUtils.convertOfficialApplicationIdProperties(extractOfficialApplicationId());
		if (properties != null) {
			user = properties.getProperty("uid");
		}
		String rbacUser = rbaReflectiveInvoker.getUserName();
		if (replaceWithRBACInfo && rbacUser != null) {
			user = rbacUser;
		}
		return user;
	}

	/**
	 * @return the location
	 */
	protected String findClientLocation() {
		String location = null;
		// Same rule as findClientUser, using "host" from the client id and the RBAC host name.
		Properties properties = ClientInfoUtils.convertOfficialApplicationIdProperties(extractOfficialApplicationId());
		if (properties != null) {
			location = properties.getProperty("host");
		}
		String rbacLocation = rbaReflectiveInvoker.getHostName();
		if (replaceWithRBACInfo && rbacLocation != null) {
			location = rbacLocation;
		}
		return location;
	}

	/**
	 * extract the application name.
	 * 
	 * @return the application
	 */
	protected String findClientApplication() {
		String application = null;
		Serializable officialApplicationId = ThreadLocalUserContext.get("CTX_CLIENT_ID");
		// With no client id the application is "unknown_application_id". With an id whose parse
		// yields no properties, it is null.
		if (officialApplicationId == null) {
			application = DEFAULT_APPLICATION_ID;
		} else {
			Properties properties = ClientInfoUtils.convertOfficialApplicationIdProperties(officialApplicationId
					.toString());
			if (properties != null) {
				application = properties.getProperty("app");
			}
		}
		return application;
	}

	/**
	 * @return the official application id from the user context, or the default id if there is none.
	 */
	private String extractOfficialApplicationId() {
		// The default id is handed to the parser as if it were a client id.
		return ThreadLocalUserContext.get("CTX_CLIENT_ID") == null ? DEFAULT_APPLICATION_ID
				: ThreadLocalUserContext.get("CTX_CLIENT_ID").toString();
	}

	/**
	 * Used to extracts the parameters from a class, it does not require the names to always be passed by the user. Here
	 * tracing annotations are used (by default the parameter names are not the real ones, only param+index.. being index
	 * the position in the parameters)
	 * 
	 * @return the names of the parameters for a remote invocation object or null if it is not possible to obtain the
	 *         parameter names. WARNING, does not fill the namesarray completely, only the positions for which a param
	 *         name could be found.
	 */
	private static String[] getParameterNames(final RemoteInvocation invocation, final Object targetObject) {
		String[] paramNames = null;
		try {
			String className = null;
			String methodName = null;
			// get the name of the class.
			int pos = targetObject.toString().indexOf("@");
			if (pos > 0) {
				className = targetObject.toString().substring(0, pos);
				methodName = invocation.getMethodName();
			}

			int n = 0;

			Object[] arguments = invocation.getArguments();
			if (arguments != null && arguments.length > 0) {
				if ((className != null) & (methodName != null)) {
					paramNames = new String[arguments.length];
					// Get an instance of the class
					Class<?> c = Class.forName(className);
					// Get an instance of the method to be invoked
					Method m = c.getMethod(methodName, invocation.getParameterTypes());
					// Get an array containing the parameter annotations
					Annotation[][] paramsAnnotations = m.getParameterAnnotations();
					// Now go through these to look for the parameter name
					for (Annotation[] paramAnnotations : paramsAnnotations) {

						// Unannotated parameters get one-based names, so the first is "param1".
						String paramName = "param" + (n + 1);

						for (Annotation paramAnnotation : paramAnnotations) {
							// The first TracingNamedParameter on a parameter wins.
							if (paramAnnotation instanceof TracingNamedParameter) {
								paramName = ((TracingNamedParameter) paramAnnotation).value();
								break;
							}
						}
						paramNames[n++] = paramName;
					}
				}
			}

			return paramNames;

		} catch (SecurityException e) {
			// On these failures null is returned, so setRequestInfoArgs falls back to positional
			// names.
			LOGGER.error(e.getClass().getName() + " error when searching for parameter names" + e.getMessage());
			return null;
		} catch (NoSuchMethodException e) {
			LOGGER.error(e.getClass().getName() + " error when searching for parameter names" + e.getMessage());
			return null;
		} catch (ClassNotFoundException e) {
			LOGGER.error(e.getClass().getName() + " error when searching for parameter names" + e.getMessage());
			return null;
		}
	}

	private String[] getArgumentsRepresentation(final Object[] arguments, final String action) {
		// Returns null for no arguments, so setRequestInfoArgs adds nothing.
		if (arguments != null && arguments.length != 0) {
			String[] args = new String[arguments.length];
			for (int i = 0; i < arguments.length; i++) {
				args[i] = getTracingValueRepresentationForArguments(arguments[i], action);
			}
			return args;
		}
		return null;
	}

	// ------------------------------------------------------------------------
	// Setters and getters
	// ------------------------------------------------------------------------

	public TracingValueConverter getTracingConverter() {
		return this.tracingConverter;
	}

	public void setTracingConverter(final TracingValueConverter tracingConverter) {
		this.tracingConverter = tracingConverter;
	}

	public void setTracingAspects(final List<TracingAspect> aspects) {
		// Sets the list on the shared Tracer, which keeps the given reference.
		TracingInvocationExecutor.tracer.setTracingAspects(aspects);
	}

	public List<TracingAspect> getTracingAspects() {
		return TracingInvocationExecutor.tracer.getTracingAspects();
	}

	public void setTracingLevel(final String tracingLevel) {
		TracingInvocationExecutor.tracer.setTracingLevel(tracingLevel);
	}

	public String getTracingLevel() {
		return TracingInvocationExecutor.tracer.getTracingLevel();
	}

	public void setTimeToLiveMBeansDays(final int days) {
		TracingInvocationExecutor.tracer.setTimeToLiveMBeansDays(days);
	}

	public int getTimeToLiveMBeansDays() {
		return TracingInvocationExecutor.tracer.getTimeToLiveMBeansDays();
	}

	public void setReplaceProcessInfoWithRBACInfo(final boolean replaceWithRBACInfo) {
		this.replaceWithRBACInfo = replaceWithRBACInfo;
	}

	public boolean getReplaceProcessInfoWithRBACInfo() {
		return this.replaceWithRBACInfo;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Runs once per bean. Because the Tracer is shared, the check below stops several
		// executors from each adding a statistics writer.
		if (writeStats) {
			List<TracingAspect> aspects = getTracingAspects();
			// The Tracer starts with an empty list, so null appears here only after
			// setTracingAspects(null).
			if (aspects == null) {
				aspects = new ArrayList<TracingAspect>();
				setTracingAspects(aspects);
			}

			// add the tracing statistics aspect unless it is already there.
			boolean foundStatAspect = false;
			for (TracingAspect aspect : aspects) {
				// Exact class match, so a subclass of TracingStatisticsWriter does not count and
				// another writer is added.
				if (aspect.getClass().equals(TracingStatisticsWriter.class)) {
					foundStatAspect = true;
					break;
				}
			}
			if (!foundStatAspect) {
				// Adds to the Tracer's own list, because getTracingAspects returns the stored
				// reference.
				aspects.add(new TracingStatisticsWriter());
			}
		}
	}

	public boolean getWriteStats() {
		return writeStats;
	}

	public void setWriteStats(boolean writeStats) {
		this.writeStats = writeStats;
	}
}
