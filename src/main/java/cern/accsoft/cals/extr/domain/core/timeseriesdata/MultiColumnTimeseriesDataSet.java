package cern.accsoft.cals.extr.domain.core.timeseriesdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The data of several variables grouped by stamp: one row per stamp, one column per variable.
 */
public class MultiColumnTimeseriesDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private final TreeMap<Timestamp, Map<String, TimeseriesData>> rows = new TreeMap<>();

    /**
     * Adds a column; a point lands in the row of its stamp.
     */
    public void addVariableData(String variableName, TimeseriesDataSet data) {
        if (data != null) {
            for (TimeseriesData point : data) {
                if (point != null) {
                    rows.computeIfAbsent(point.getStamp(), s -> new HashMap<>()).put(variableName, point);
                }
            }
        }
    }

    /**
     * The row stamps, ascending.
     */
    public Set<Timestamp> getTimestamps() {
        return rows.keySet();
    }

    /**
     * The point of a variable in the row of a stamp, or null.
     */
    public TimeseriesData getData(Timestamp stamp, String variableName) {
        Map<String, TimeseriesData> row = rows.get(stamp);
        return row == null ? null : row.get(variableName);
    }

    /**
     * The number of rows.
     */
    public int size() {
        return rows.size();
    }
}
