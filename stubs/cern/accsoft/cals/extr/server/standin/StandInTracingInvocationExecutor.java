/*
 * Stand-in for the extraction servers' tracing set-up: the project's TracingInvocationExecutor, made to file calls
 * from the data-extraction client under the names that client sends.
 */
package cern.accsoft.cals.extr.server.standin;

import cern.accsoft.cals.extr.client.internal.LoggingRemoteInvocationFactory;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.commons.tracing.TracingInvocationExecutor;
import cern.accsoft.commons.tracing.util.ClientInfoUtils;
import cern.accsoft.commons.util.userctx.ThreadLocalUserContext;

import java.io.Serializable;
import java.util.Properties;

/**
 * The data-extraction client's {@link LoggingRemoteInvocationFactory} sends the {@link RequestInfo} names as
 * <code>logging.client.app.name</code> and <code>logging.client.user.name</code> and its process as
 * <code>official.client.id</code> (<code>host=..;pid=..</code>) instead of <code>CTX_CLIENT_ID</code>. Calls that
 * carry them are filed under those names; other calls as the tracing executor does.
 */
public class StandInTracingInvocationExecutor extends TracingInvocationExecutor {

    @Override
    protected String findClientApplication() {
        Serializable app = ThreadLocalUserContext.get("logging.client.app.name");
        return app == null ? super.findClientApplication() : app.toString();
    }

    @Override
    protected String findClientUser() {
        Serializable user = ThreadLocalUserContext.get("logging.client.user.name");
        return user == null ? super.findClientUser() : user.toString();
    }

    @Override
    protected String findClientLocation() {
        Serializable id = ThreadLocalUserContext.get("official.client.id");
        Properties properties = id == null ? null : ClientInfoUtils.convertOfficialApplicationIdProperties(id.toString());
        return properties == null || properties.getProperty("host") == null ? super.findClientLocation()
                : properties.getProperty("host");
    }
}
