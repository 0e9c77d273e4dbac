/*
 * Describes one variable: its name, data type, unit, validity window, vector and derivation
 * settings, and the data sources that hold it. Instances come from the constructors or from
 * VariableBuilder, whose build fills the constructor fields and then records the type, the LDB and
 * MDB source identities and the short-term storage days. Source lookups map a DatasourceIdentifier
 * through getPreferenceForLocation to a DataLocationPreferences key in the source map, which
 * containsDatasource, getVariableExternalId and getDaysInShortTermStorage all use. The validity
 * methods test or clamp time windows against validSince and obsoleteSince.
 */
package cern.accsoft.cals.extr.domain.core.metadata;

import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.constants.VariableType;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;
import cern.accsoft.cals.extr.domain.core.datasource.DatasourceIdentifier;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivationSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Variable implements Serializable, Cloneable, Comparable<Variable> {

    private static final Logger LOGGER = LoggerFactory.getLogger(Variable.class);

    private static final long serialVersionUID = 8867271402092451906L;

    private final VariableDataType dataType;
    private final String unit;
    private final String description;
    private final String variableName;
    private final long internalId;
    /**
     * Null means no vector size is known; getVectornumericSize turns a set value into a Long and
     * keeps null as null.
     */
    private Integer vectornumericSize = null;
    private Long vectornumericContextId;
    /**
     * Stored only when the data type is VECTOR_NUMERIC; see setVectornumericElements.
     */
    private VectornumericElementsSet elementsSet;
    /**
     * hasDerivationContext is true exactly when this is non-null.
     */
    private Long derivationContextId = null;
    private boolean virtual = false;
    /**
     * Shown in getMetaDataInfo for virtual variables.
     */
    private String drivingVariable = null;
    /**
     * Maps each storage preference to the variable's identity there; a key may map to null when
     * the builder had no external id, and containsDatasource treats such an entry as absent.
     */
    private final Map<DataLocationPreferences, VariableIdentity> variableDatasources = new EnumMap<>(
	    DataLocationPreferences.class);
    /**
     * Null until setDerivations is called; areDerivationsSet reports which.
     */
    private DerivationSet derivations = null;
    private Double maxRecsDayLDB = null;
    private Double maxRecsDayMDB = null;
    /**
     * Null means the variable is not obsolete; isObsolete and the validity methods test for that.
     */
    private final Timestamp obsoleteSince;
    private final Timestamp validSince;
    private final Class<?> nativeType;
    private VariableType variableType;
    /**
     * Zero unless set; getDaysInShortTermStorage only returns it for MEASDB variables.
     */
    private int daysInShortTermStorage;

    @Override
    public int compareTo(Variable var) {
	// Ordering and toString use only the variable name, so two variables with the same name
	// compare as equal whatever their ids.
	return variableName.compareTo(var.getVariableName());
    }

    @Override
    public String toString() {
	return variableName;
    }

    /**
     * Constructor used by the builder class below.
     */
    public Variable(final long internalId, final String variableName, final VariableDataType dataType,
	    final Class<?> nativeType, final String unit, final String description,
	    final Long vectornumericContextId, final Integer vectornumericSize, final Long derivationContextId,
	    final boolean virtual, final Double maxRecsDayMDB, final Double maxRecsDayLDB,
	    final Timestamp validFrom, final Timestamp retiredIn) {
	// Delegates the core fields to the eight-argument constructor, then sets the vector,
	// derivation, virtual and record-limit fields that it leaves at their defaults.
	this(internalId, variableName, dataType, nativeType, unit, description, validFrom, retiredIn);
	this.vectornumericContextId = vectornumericContextId;
	this.vectornumericSize = vectornumericSize;
	this.derivationContextId = derivationContextId;
	this.virtual = virtual;
	this.maxRecsDayLDB = maxRecsDayLDB;
	this.maxRecsDayMDB = maxRecsDayMDB;
    }

    public Variable(final long internalId, final String variableName, final VariableDataType dataType,
	    final Class<?> nativeType, final String unit, final String description, final Timestamp validFrom,
	    final Timestamp retiredIn) {
	this.internalId = internalId;
	this.variableName = variableName;
	this.dataType = dataType;
	this.unit = unit;
	this.description = description;
	// A null validFrom becomes the epoch, so validSince is never null and the start-time checks
	// below always have a lower bound.
	this.validSince = validFrom == null ? new Timestamp(0) : validFrom;
	this.obsoleteSince = retiredIn;
	this.nativeType = nativeType;
    }
    
   public Variable(final long internalId, final String variableName, final VariableDataType dataType,
	   final Class<?> nativeType, final String unit, final String description, final Timestamp validFrom,
	   final Timestamp retiredIn, final VariableType variableType) {
	   this(internalId, variableName, dataType, nativeType, unit, description, validFrom, retiredIn);
	   this.variableType = variableType;
   }

    /**
     * Fluent builder: every setter returns this, and unset fields keep the defaults declared here
     * (null, zero or false) when build runs.
     */
    public static class VariableBuilder {
	private VariableDataType dataType = null;
	private String unit = null;
	private String description = null;
	private String variableName = null;
	private long internalId;
	private Integer vectornumericSize = null;
	private Long vectornumericContextId = null;
	private Long derivationContextId = null;
	private boolean virtual = false;
	private Double maxRecsDayLDB = null;
	private Double maxRecsDayMDB = null;
	private Timestamp obsoleteSince = null;
	private Timestamp validSince = null;
	private Class<?> nativeType = null;
	private VariableType variableType = null;
	private VariableIdentity LDBdatasource = null;
	private VariableIdentity MDBdatasource = null;
	private int daysInShortTermStorage = 0;

	public VariableBuilder setDataType(final VariableDataType dataType) {
	    this.dataType = dataType;
	    return this;
	}

	public VariableBuilder setUnit(final String unit) {
	    this.unit = unit;
	    return this;
	}

	public VariableBuilder setDescription(final String description) {
	    this.description = description;
	    return this;
	}

	public VariableBuilder setVariableName(final String variableName) {
	    this.variableName = variableName;
	    return this;
	}

	public VariableBuilder setInternalId(final long internalId) {
	    this.internalId = internalId;
	    return this;
	}

	public VariableBuilder setVectornumericSize(final Integer vectornumericSize) {
	    this.vectornumericSize = vectornumericSize;
	    return this;
	}

	public VariableBuilder setVectornumericContextId(final Long vectornumericContextId) {
	    this.vectornumericContextId = vectornumericContextId;
	    return this;
	}

	public VariableBuilder setDerivationContextId(final Long derivationContextId) {
	    this.derivationContextId = derivationContextId;
	    return this;
	}

	public VariableBuilder setVirtual(final boolean virtual) {
	    this.virtual = virtual;
	    return this;
	}

	public VariableBuilder setMaxRecsDayLDB(final Double maxRecsDayLDB) {
	    this.maxRecsDayLDB = maxRecsDayLDB;
	    return this;
	}

	public VariableBuilder setMaxRecsDayMDB(final Double maxRecsDayMDB) {
	    this.maxRecsDayMDB = maxRecsDayMDB;
	    return this;
	}

	public VariableBuilder setObsoleteSince(final Timestamp obsoleteSince) {
	    this.obsoleteSince = obsoleteSince;
	    return this;
	}

	public VariableBuilder setValidSince(final Timestamp validSince) {
	    this.validSince = validSince;
	    return this;
	}

	public VariableBuilder setNativeType(final Class<?> nativeType) {
	    this.nativeType = nativeType;
	    return this;
	}

	public VariableBuilder setVariableType(final VariableType variableType) {
	    this.variableType = variableType;
	    return this;
	}

	public VariableBuilder setDaysInShortTermStorage(int daysInShortStorage) {
	    this.daysInShortTermStorage = daysInShortStorage;
	    return this;
	}

	/**
	 * Records an identity only when externalId is non-null; a later call with a non-null id
	 * replaces the earlier one, while a null id keeps it.
	 */
	public VariableBuilder addLDBdatasource(final DatasourceIdentifier ident, final Long externalId) {
	    if (externalId != null) {
		final VariableIdentity varIdent = new VariableIdentity(ident, externalId);
		this.LDBdatasource = varIdent;
	    }
	    return this;
	}

	public VariableBuilder addMDBdatasource(final DatasourceIdentifier ident, final Long externalId) {
	    if (externalId != null) {
		final VariableIdentity varIdent = new VariableIdentity(ident, externalId);
		this.MDBdatasource = varIdent;
	    }
	    return this;
	}

	public Variable build() {
	    // The record limits are passed MDB first and LDB second, matching the parameter order of
	    // the long constructor.
	    final Variable var = new Variable(internalId, variableName, dataType, nativeType, unit, description,
		    vectornumericContextId, vectornumericSize, derivationContextId, virtual, maxRecsDayMDB,
		    maxRecsDayLDB, validSince, obsoleteSince);
	    var.setVariableType(variableType);
	    // Both sources are put into the map even when null, leaving a key with a null value that
	    // containsDatasource treats as missing.
	    var.addLDBdatasource(LDBdatasource);
	    var.addMDBdatasource(MDBdatasource);
	    var.setDaysInShortTermStorage(daysInShortTermStorage);
	    return var;
	}
    }

    public String getVariableName() {
	return variableName;
    }

    public String getUnit() {
	return unit;
    }

    public String getDescription() {
	return description;
    }

    public long getVariableInternalID() {
	return internalId;
    }

    public Long getVectornumericContextID() {
	return vectornumericContextId;
    }

    public VariableDataType getVariableDataType() {
	return dataType;
    }

    public boolean hasVectornumericElementNames() {
	return (this.vectornumericContextId == null) ? false : true;
    }

    public VectornumericElementsSet getVectornumericElements() {
	return this.elementsSet;
    }

    /**
     * Widens the stored Integer to Long; for example a size of 4 becomes 4L, and an unset size
     * stays null.
     */
    public Long getVectornumericSize() {
	return (this.vectornumericSize == null) ? null : Long.valueOf(this.vectornumericSize);
    }

    public void setVectornumericSize(Integer vectorNumericSize) {
	this.vectornumericSize = vectorNumericSize;
    }

    public void setVectornumericElements(VectornumericElementsSet elementsSet) {
	// For any other data type the argument is ignored and getVectornumericElements keeps returning
	// its earlier value.
	if (this.getVariableDataType().equals(VariableDataType.VECTOR_NUMERIC)) {
	    this.elementsSet = elementsSet;
	}
    }

    public boolean hasDerivationContext() {
	return (this.derivationContextId == null) ? false : true;
    }

    public Long getDerivationContextId() {
	return this.derivationContextId;
    }

    public boolean isVirtual() {
	return this.virtual;
    }

    public void setDerivations(DerivationSet derivations) {
	this.derivations = derivations;
    }

    public DerivationSet getDerivations() {
	return this.derivations;
    }

    public boolean areDerivationsSet() {
	return this.derivations == null ? false : true;
    }

    public void setVectorNumericSize(Integer dvnSize) {
	this.vectornumericSize = dvnSize;

    }

    public Double getMaxRecsDayLDB() {
	return this.maxRecsDayLDB;
    }

    public Double getMaxRecsDayMDB() {
	return this.maxRecsDayMDB;
    }

    public void setMaxRecsDayLDB(Double maxRecsDayLDB) {
	this.maxRecsDayLDB = maxRecsDayLDB;
    }

    public void setMaxRecsDayMDB(Double maxRecsDayMDB) {
	this.maxRecsDayMDB = maxRecsDayMDB;
    }

    public String getDrivingVariable() {
	return this.drivingVariable;
    }

    public void setDrivingVariable(String drivingVariable) {
	this.drivingVariable = drivingVariable;
    }

    /**
     * Builds three lines for data type, unit and description, each ending in a newline, plus a
     * fourth naming the driving variable only for virtual variables.
     */
    public String getMetaDataInfo() {
	StringBuilder content = new StringBuilder();
	content.append("DataType: " + this.dataType + "\n");
	content.append("Unit: " + this.getUnit() + "\n");
	content.append("Description: " + this.getDescription() + "\n");
	if (this.isVirtual()) {
	    content.append("Virtual variable drived by: " + this.getDrivingVariable() + "\n");
	}

	return content.toString();
    }

    public Timestamp getObsoleteSince() {
	return this.obsoleteSince;
    }

    public Timestamp getValidSince() {
	return this.validSince;
    }

    /**
     * Tests whether the window overlaps the validity period, with inclusive bounds. Example: with
     * validSince 10:00 and obsoleteSince 12:00, a window from 12:00 to 13:00 passes because its
     * start is not after 12:00, while 08:00 to 09:59 fails because its end is before 10:00.
     */
    public boolean isValidBetween(Timestamp startTime, Timestamp endTime) {
	// Missing or reversed windows are rejected before any comparison with the validity period.
	if (startTime == null || endTime == null) {
	    return false;
	}
	if (startTime.after(endTime)) {
	    return false;
	}
	if (endTime.before(this.validSince)) {
	    return false;
	}
	if (this.obsoleteSince != null && startTime.after(this.obsoleteSince)) {
	    return false;
	}

	return true;
    }

    /**
     * Clamps the end down to obsoleteSince; isObsolete is checked first, so a null obsoleteSince
     * is never compared. Example: obsoleteSince 12:00 and end 13:00 give 12:00, while an end of
     * 11:00 stays 11:00.
     */
    public Timestamp getValidityAdjustedEndTime(Timestamp endTime) {
	if (this.isObsolete() && endTime.after(this.obsoleteSince)) {
	    return this.obsoleteSince;
	} else {
	    return endTime;
	}
    }

    /**
     * Clamps the start up to validSince, which the constructor keeps non-null. Example: validSince
     * 10:00 and start 09:00 give 10:00.
     */
    public Timestamp getValidityAdjustedStartTime(Timestamp startTime) {
	if (startTime.before(this.validSince)) {
	    return this.validSince;
	}
	return startTime;
    }

    public boolean isObsolete() {
	return this.obsoleteSince == null ? false : true;
    }

    /**
     * Compares against the primitive class Double.TYPE, so a nativeType of the boxed Double class
     * gives false; isLong works the same way with Long.TYPE.
     */
    public boolean isDouble() {
	return this.nativeType.equals(Double.TYPE);
    }

    public boolean isLong() {
	return this.nativeType.equals(Long.TYPE);
    }

    public Class<?> getNativeType() {
	return this.nativeType;
    }

    public VariableType getVariableType() {
	return variableType;
    }

    public void setVariableType(VariableType variableType) {
	this.variableType = variableType;
    }

    /**
     * Replaces any identity already stored under LDB_PRO, including with null, as build does when
     * no LDB id was given.
     */
    protected void addLDBdatasource(final VariableIdentity varIdent) {
	this.variableDatasources.put(DataLocationPreferences.LDB_PRO, varIdent);
    }

    protected void addMDBdatasource(final VariableIdentity varIdent) {
	this.variableDatasources.put(DataLocationPreferences.MDB_PRO, varIdent);
    }

    protected void setDaysInShortTermStorage(int daysInShortStorage) {
	this.daysInShortTermStorage = daysInShortStorage;

    }

    /**
     * 
     * @return the days the data of this variable is guaranteed to be stored in short term storage.
     * 
     * @throws RuntimeException
     *             if the set of data sources of the variable cannot be found in short term storage
     */
    public int getDaysInShortTermStorage() {
	// The stored day count is returned only when a MEASDB source is registered with a non-null
	// identity; otherwise a RuntimeException is thrown, even if a count was set.
	if (this.containsDatasource(DatasourceIdentifier.MEASDB)) {
	    return this.daysInShortTermStorage;
	} else {
	    throw new RuntimeException("Variable cannot be found in short term storage");
	}
    }

    /**
     * Maps the location to its preference key and checks for a non-null identity there; a location
     * with no mapping gives false after a logged warning.
     */
    public boolean containsDatasource(final DatasourceIdentifier location) {
	final DataLocationPreferences pref = this.getPreferenceForLocation(location);
	final boolean ret = (pref == null) ? false : this.variableDatasources.get(pref) != null;
        LOGGER.debug("Contains data source returns {} for location {} and defined sources = {}", ret, location, variableDatasources);
        return ret;
    }

    private DataLocationPreferences getPreferenceForLocation(final DatasourceIdentifier location) {
	// Only MEASDB and LHCLOG have a mapping, to MDB_PRO and LDB_PRO respectively; every other
	// location gives null.
	if (location == DatasourceIdentifier.MEASDB) {
	    return DataLocationPreferences.MDB_PRO;
	} else if (location == DatasourceIdentifier.LHCLOG) {
	    return DataLocationPreferences.LDB_PRO;
	}

	LOGGER.warn("No data location preferences found for {}", location);
	return null;
    }

    /**
     * Returns the id for the variable under the provided data source. Returns null if the variable does not exist in the
     * data source.
     * 
     * @param location
     *            The data source where data is looked up.
     * @return The id for the variable under the provided data source or null if none exists.
     */
    public Long getVariableExternalId(final DatasourceIdentifier location) {
	Long id = null;
	// containsDatasource has already confirmed a non-null identity under this key, so an id is
	// read only for registered sources and null is returned for the rest.
	if (this.containsDatasource(location)) {
	    final VariableIdentity identity = variableDatasources.get(this.getPreferenceForLocation(location));
	    id = identity != null ? identity.getExternalId() : null;
	}
	
        LOGGER.debug("Returning id = {} for location = {} and data sources = {}", id, location, variableDatasources);
        
        return id;
    }
}
