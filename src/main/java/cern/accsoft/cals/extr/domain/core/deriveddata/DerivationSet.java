/*
 * Ordered list of Derivation objects that can be sorted by version in either direction, or
 * filtered by creation time into a new set.
 */
package cern.accsoft.cals.extr.domain.core.deriveddata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * A set of derivations
 */
public class DerivationSet extends ArrayList<Derivation> implements Serializable, Collection<Derivation> {

	private static final long serialVersionUID = -4303648122074731210L;

	private static final Comparator<Derivation> VERSION_NUMBER_ASCENDING = new Comparator<Derivation>(){
    	public int compare(Derivation d1, Derivation d2) {
    		return d1.getVersion().compareTo(d2.getVersion());
    	}
    };
    
    /**
     * Reverses the ascending order by negating its result; because Collections.sort is stable,
     * derivations with equal versions keep their existing relative order in both sorts.
     */
    private static final Comparator<Derivation> VERSION_NUMBER_DESCENDING = new Comparator<Derivation>(){
    	public int compare(Derivation d1, Derivation d2) {
    		return VERSION_NUMBER_ASCENDING.compare(d1, d2) * -1;
    	}
    };
    
    
    public void sortByVersionNumberAscending(){
    	Collections.sort(this, VERSION_NUMBER_ASCENDING);
    }
    
    public void sortByVersionNumberDescending(){
    	Collections.sort(this, VERSION_NUMBER_DESCENDING);
    }
    
    /**
     * Builds a new set holding the same Derivation references whose createdOn is strictly earlier
     * than the given time, in this set's current order; a derivation created exactly at that time
     * is left out, and this set is unchanged.
     */
    public DerivationSet subSetCreatedBefore(Timestamp sharedDerivedDataImplCreatedOn) {
        DerivationSet newDerivations = new DerivationSet();
        for(Derivation deriv : this){
            if(deriv.createdOn().before(sharedDerivedDataImplCreatedOn)){
                newDerivations.add(deriv);
            }
        }
        return newDerivations;
    }
}
