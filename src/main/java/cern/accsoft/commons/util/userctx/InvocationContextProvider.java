package cern.accsoft.commons.util.userctx;

import java.io.Serializable;
import java.util.Map;

/**
 * Gives attributes to add to the context of each remote call.
 */
public interface InvocationContextProvider {

    Map<String, Serializable> getAttributeMap();
}
