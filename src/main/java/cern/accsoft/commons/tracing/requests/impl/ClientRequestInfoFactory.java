package cern.accsoft.commons.tracing.requests.impl;

import cern.accsoft.commons.tracing.requests.ClientRequestInfo;
import cern.accsoft.commons.tracing.util.ClientInfoUtils;

import java.util.Properties;

/**
 * Factory taking care to create ClientRequestInfo objects. We support two main ways of constructing a 
 * ClientRequestInfo: with the pure client classes or with an official application identifier. </br>
 * The method using the classes are indicated to be used as the default one, this will ensure you are setting
 * the correct propery for each data. The official application identifier is a string and it does not allow 
 * neither the developer nor the system to know if the values are the correct ones. To be avoided if not indeed
 * already provided.
 */
public abstract class ClientRequestInfoFactory {

    /**
     * Constructs a new ClientRequestInfo from the given client information.  
     * 
     * @param clientApplication the client application responsible of the client request.  
     * @param clientUser the client user of the client request.
     * @param clientLocation the client location(host/ip) from where the client request was created.
     * @param clientAction the client action performed by the client.
     * @return the constructed client request information.
     */
    public static ClientRequestInfo newClientRequestInfo(String clientApplication, 
	                                                 String clientUser, 
	                                                 String clientLocation, 
	                                                 String clientAction) {
	// Each value is passed through getValidValue with its label and then lower-cased. "App" and
	// "app" therefore produce the same name. getValidValue must return non-null here, or
	// toLowerCase throws NullPointerException.
	String applicationName = ClientInfoUtils.getValidValue("application", clientApplication).toLowerCase();
	String userName = ClientInfoUtils.getValidValue("user", clientUser).toLowerCase();
	String locationName = ClientInfoUtils.getValidValue("location", clientLocation).toLowerCase();
	String actionName = ClientInfoUtils.getValidValue("action", clientAction).toLowerCase();
	
	return new ClientRequestInfoImpl(applicationName, userName, locationName, actionName);
    }
    
    /**
     * Constructs a new ClientRequestInfo from the properties contained in the official application identifier.  
     * 
     * @param officialApplicationId the official application identifier.  
     * @param clientAction the client action performed by the client.
     * @return the constructed client request information.
     */
    public static ClientRequestInfo newClientRequestInfo(String officialApplicationId, String clientAction) {
        
        // The identifier is parsed again for each of the keys "app", "uid" and "host". These map
        // to application, user and location. A missing key yields null, which is handed to
        // getValidValue.
        String applicationName = ClientInfoUtils.getValidValue("application", getPropertyFromOfficialApplicationId("app", officialApplicationId)).toLowerCase();
        String userName = ClientInfoUtils.getValidValue("user", getPropertyFromOfficialApplicationId("uid", officialApplicationId)).toLowerCase();
        String locationName = ClientInfoUtils.getValidValue("location", getPropertyFromOfficialApplicationId("host", officialApplicationId)).toLowerCase();
        String actionName = ClientInfoUtils.getValidValue("action", clientAction).toLowerCase();
        
        return new ClientRequestInfoImpl(applicationName, userName, locationName, actionName);
    }
    
    /**
     * Returns null when the key or identifier is null, when conversion yields no properties, or
     * when the key is absent.
     */
    private static String getPropertyFromOfficialApplicationId(String propertyKey, String officialApplicationId) {
    	String propertyValue = null;
    	if (propertyKey != null && officialApplicationId != null) {
			Properties properties = ClientInfoUtils.convertOfficialApplicationIdProperties(officialApplicationId);
			if (properties != null) {
				propertyValue = properties.getProperty(propertyKey);
			}
    	}
    	return propertyValue;
    }
}
