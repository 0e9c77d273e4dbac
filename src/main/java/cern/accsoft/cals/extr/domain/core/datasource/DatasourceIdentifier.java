package cern.accsoft.cals.extr.domain.core.datasource;

/**
 * Identifies the system a variable's data comes from.
 */
public enum DatasourceIdentifier {
    MEASDB, LHCLOG
}
