package cern.accsoft.cals.extr.domain.core.datasource;

/**
 * The databases data can be read from: the measurement database or the logging database.
 */
public enum DataLocationPreferences {
    MDB_PRO, LDB_PRO
}
