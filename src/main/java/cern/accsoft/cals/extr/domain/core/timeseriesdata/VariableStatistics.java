/*
 * Immutable record of one variable's statistics over a time window: its name, its first and last
 * stamps, the number of values, and the minimum, maximum, average and standard deviation. Each
 * getter returns the value as given.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Statistics of one variable over a time window.
 */
public class VariableStatistics implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String variableName;
    private final Timestamp minStamp;
    private final Timestamp maxStamp;
    private final long valueCount;
    private final double minValue;
    private final double maxValue;
    private final double avgValue;
    private final double standardDeviationValue;

    /**
     * The arguments are positional and the last four are all doubles, so a swapped order still
     * compiles; nothing is checked, so the stamps may be null and the count zero.
     */
    public VariableStatistics(String variableName, Timestamp minStamp, Timestamp maxStamp, long valueCount,
            double minValue, double maxValue, double avgValue, double standardDeviationValue) {
        this.variableName = variableName;
        this.minStamp = minStamp;
        this.maxStamp = maxStamp;
        this.valueCount = valueCount;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.avgValue = avgValue;
        this.standardDeviationValue = standardDeviationValue;
    }

    public String getVariableName() {
        return variableName;
    }

    public Timestamp getMinStamp() {
        return minStamp;
    }

    public Timestamp getMaxStamp() {
        return maxStamp;
    }

    public long getValueCount() {
        return valueCount;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getAvgValue() {
        return avgValue;
    }

    public double getStandardDeviationValue() {
        return standardDeviationValue;
    }
}
