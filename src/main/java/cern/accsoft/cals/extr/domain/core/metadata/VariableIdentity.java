/*
 * Pairs the data source of a variable with its external id there; only the id can be read back.
 */
package cern.accsoft.cals.extr.domain.core.metadata;

import java.io.Serializable;

import cern.accsoft.cals.extr.domain.core.datasource.DatasourceIdentifier;

/**
 * The identity of a variable in one data source.
 */
public class VariableIdentity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final DatasourceIdentifier datasource;
    /**
     * Boxed, so the id may be null.
     */
    private final Long externalId;

    public VariableIdentity(DatasourceIdentifier datasource, Long externalId) {
	this.datasource = datasource;
	this.externalId = externalId;
    }

    public Long getExternalId() {
	return externalId;
    }
}
