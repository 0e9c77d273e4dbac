/*
 * Hands out one shared DataRequestSet per class name, creating it on first request. The static
 * table and synchronized method mean callers for the same class name always receive the same
 * instance.
 */
package cern.accsoft.cals.extr.domain.core.deriveddata;

import java.io.Serializable;
import java.util.Hashtable;

public class DataRequestSetFactory implements Serializable{
	
	private static final long serialVersionUID = 485459243817076098L;
	
	private static Hashtable<String, DataRequestSet> requestsSets = new Hashtable<String, DataRequestSet>();
	
	public synchronized static DataRequestSet getInstance(Class<?> derivedDataImpl) {
		
		if(!requestsSets.containsKey(derivedDataImpl.getName())) {
			requestsSets.put(derivedDataImpl.getName(), new DataRequestSet());
		}
	
		return requestsSets.get(derivedDataImpl.getName());
	}
}
