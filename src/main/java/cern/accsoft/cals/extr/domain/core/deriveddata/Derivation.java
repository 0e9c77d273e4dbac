/*
 * Immutable record of one derivation class with its validity window, creation time, version and
 * description; isValidFor tests a timestamp against that window.
 */
package cern.accsoft.cals.extr.domain.core.deriveddata;

import java.io.Serializable;
import java.sql.Timestamp;

public class Derivation implements Serializable {

	private static final long serialVersionUID = 2375380349226014148L;

	private String className;
 	private Timestamp validFrom;
 	private Timestamp retiredIn;
 	private Timestamp createdOn;
 	private int version;
 	private String description;
 	
	public Derivation(String className, Timestamp validFrom, Timestamp retiredIn,
			Timestamp createdOn, int version, String description) {
		super();
		this.className = className;
		this.validFrom = validFrom;
		this.retiredIn = retiredIn;
		this.createdOn = createdOn;
		this.version = version;
		this.description = description;
	}
	
	public String getClassName() {
		return className;
	}
	public Timestamp validFrom() {
		return validFrom;
	}
	public Timestamp retiredIn() {
		return retiredIn;
	}
	public Integer getVersion() {
		return version;
	}
	
	/**
	 * Both bounds are inclusive, and a null retiredIn leaves the window open-ended. Example: with
	 * validFrom 10:00 and retiredIn 12:00, t = 12:00 is neither before 10:00 nor after 12:00, so
	 * it is valid, while 12:01 is not.
	 */
	public boolean isValidFor(Timestamp t){
		if(this.retiredIn == null){
			return t.before(validFrom()) ? false : true;
		}else{	
			return t.before(validFrom()) || t.after(retiredIn()) ? false : true;
		}
	}
	public Timestamp createdOn() {
		return createdOn;
	}
	public String getDescription() {
		return description;
	}
    
    
}
