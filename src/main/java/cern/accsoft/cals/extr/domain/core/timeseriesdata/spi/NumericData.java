/*
 * Base of scalar numeric points; each subclass gives its value as a double and as a long and says
 * whether it is a null value.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;

import java.sql.Timestamp;

/**
 * A scalar number.
 */
public abstract class NumericData extends TimeseriesData {

    private static final long serialVersionUID = 1L;

    protected NumericData(Timestamp stamp) {
        super(stamp);
    }

    @Override
    public abstract double getDoubleValue();

    public abstract long getLongValue();

    public abstract boolean isNullValue();
}
