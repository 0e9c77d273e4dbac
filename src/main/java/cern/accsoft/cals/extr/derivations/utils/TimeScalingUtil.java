/*
 * Resamples a time-ordered series of data points onto a regular grid of times, from the desired
 * start to the desired end inclusive, spaced by the configured step in milliseconds. Each entry
 * method walks the grid and, for each grid time, calls one per-point helper chosen by the scaling
 * algorithm and, for numeric and vector data, by whether the variable is double or long. All
 * helpers for one call share a single ListIterator over the source. Each helper moves it forward
 * past the points it uses, then steps it back, so the next grid time resumes at the right point.
 * The grid must be visited in ascending order for this to work.
 */
package cern.accsoft.cals.extr.derivations.utils;

import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.FundamentalData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericLongData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericStatusData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.StringData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericDoubleData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericLongData;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.util.TimeseriesAccessConstants;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.ListIterator;

/**
 * The per-point helpers below use the same cursor rule. Aggregating helpers consume every
 * not-yet-consumed point stamped before the next grid time, then put back the first point that
 * lies beyond it. Repeating and interpolating helpers read up to the first point after the grid
 * time, then rewind two places. Any change to one helper's iterator movement shifts what every
 * later grid point sees.
 */
public class TimeScalingUtil {

    public static final int RESULT_SCALE = 20;
    public static final int DIVISION_SCALE = 40;

    /**
     * Private so the class is used only through its static methods.
     */
    private TimeScalingUtil() {

    }

    /**
     * Supports only REPEAT. Every grid point carries the destination of the last source point
     * stamped at or before it. With start 0, end 1000 and a 500 ms step, the grid is 0, 500 and
     * 1000, giving three result points, because a time equal to the end is still included.
     */
    static TimeseriesDataSet timescaleFundamental(Variable var, TimeseriesDataSet srcData, Timestamp desiredStartTime,
            Timestamp desiredEndTime, TimescalingProperties timescaleProperties) throws DataAccessException {

        // Copied because currentTime is advanced in place with setTime, which must not change the
        // caller's start Timestamp.
        Timestamp currentTime = new Timestamp(desiredStartTime.getTime());
        TimeseriesDataSet resDataSet = new TimeseriesDataSetImpl();
        TimeseriesData resData = null;

        // A null source gives an empty result set. A non-null but empty source still gives one
        // point per grid time, each holding the helper's default value.
        if (srcData != null) {
            ListIterator<TimeseriesData> srcDataIt = srcData.listIterator();

            while (!currentTime.after(desiredEndTime)) {
                // A fresh Timestamp for each grid point, so advancing currentTime afterwards
                // cannot alter the stamp handed to the helper.
                Timestamp intermediateTime = new Timestamp(currentTime.getTime());
                switch (timescaleProperties.getScaleAlgorithm()) {
                // FUNDAMENTAL
                case REPEAT:
                    resData = timescaleFundamentalREPEAT(srcDataIt, intermediateTime);
                    break;

                default:
                    // Thrown while handling the first grid time. If the start is after the end,
                    // the loop never runs and an unsupported algorithm is not reported.
                    throw new DataAccessException(10,
                            timescaleProperties.getScaleAlgorithm() + " is not supported for Fundamental variables");
                }

                resDataSet.addTimeSeriesData(resData);
                // The step must be positive; otherwise currentTime never passes the end time.
                currentTime.setTime(currentTime.getTime() + timescaleProperties.getTimeMs());
            }
        }

        return resDataSet;
    }

    /**
     * The same grid walk as for fundamental data, but for string values. Only REPEAT is accepted,
     * and each point repeats the last varchar value at or before its time.
     */
    static TimeseriesDataSet timescaleString(TimeseriesDataSet srcData, Timestamp desiredStartTime,
            Timestamp desiredEndTime, TimescalingProperties timescaleProperties) throws DataAccessException {

        Timestamp currentTime = new Timestamp(desiredStartTime.getTime());
        TimeseriesDataSet resDataSet = new TimeseriesDataSetImpl();
        TimeseriesData resData = null;

        if (srcData != null) {
            ListIterator<TimeseriesData> srcDataIt = srcData.listIterator();

            while (!currentTime.after(desiredEndTime)) {
                Timestamp intermediateTime = new Timestamp(currentTime.getTime());
                switch (timescaleProperties.getScaleAlgorithm()) {
                // STRING
                case REPEAT:
                    resData = timescaleStringREPEAT(srcDataIt, intermediateTime);
                    break;

                default:
                    throw new DataAccessException(10,
                            timescaleProperties.getScaleAlgorithm() + " is not supported for String variables");
                }

                resDataSet.addTimeSeriesData(resData);
                currentTime.setTime(currentTime.getTime() + timescaleProperties.getTimeMs());
            }
        }

        return resDataSet;
    }

    /**
     * Only REPEAT is supported. The variable's type picks the double-array or long-array helper,
     * and each grid point gets a copy of the last vector at or before it.
     */
    static TimeseriesDataSet timescaleVectorNumeric(Variable var, TimeseriesDataSet srcData, Timestamp desiredStartTime,
            Timestamp desiredEndTime, TimescalingProperties timescaleProperties) throws DataAccessException {

        Timestamp currentTime = new Timestamp(desiredStartTime.getTime());
        TimeseriesDataSet resDataSet = new TimeseriesDataSetImpl();
        TimeseriesData resData = null;

        if (srcData != null) {
            ListIterator<TimeseriesData> srcDataIt = srcData.listIterator();

            while (!currentTime.after(desiredEndTime)) {
                Timestamp intermediateTime = new Timestamp(currentTime.getTime());
                switch (timescaleProperties.getScaleAlgorithm()) {
                // VECTOR NUMERIC
                case REPEAT:
                    if (var.isDouble()) {
                        resData = timescaleVectorNumericDoubleREPEAT(srcDataIt, intermediateTime);
                    } else if (var.isLong()) {
                        resData = timescaleVectorNumericLongREPEAT(srcDataIt, intermediateTime);
                    } else {
                        // Thrown for a variable that reports itself neither double nor long.
                        throw TimeseriesAccessConstants.VARIABLE_TYPE_EXCEPTION;
                    }
                    break;

                default:
                    throw new DataAccessException(10,
                            timescaleProperties.getScaleAlgorithm() + " is not supported for Vector Numeric variables");
                }

                resDataSet.addTimeSeriesData(resData);
                currentTime.setTime(currentTime.getTime() + timescaleProperties.getTimeMs());
            }
        }

        return resDataSet;
    }

    /**
     * Only REPEAT is supported. Both the double value and the status text come from the last
     * source point at or before each grid time.
     */
    static TimeseriesDataSet timescaleNumericStatus(TimeseriesDataSet srcData, Timestamp desiredStartTime,
            Timestamp desiredEndTime, TimescalingProperties timescaleProperties) throws DataAccessException {

        Timestamp currentTime = new Timestamp(desiredStartTime.getTime());
        TimeseriesDataSet resDataSet = new TimeseriesDataSetImpl();
        TimeseriesData resData = null;

        if (srcData != null) {
            ListIterator<TimeseriesData> srcDataIt = srcData.listIterator();

            while (!currentTime.after(desiredEndTime)) {
                Timestamp intermediateTime = new Timestamp(currentTime.getTime());
                switch (timescaleProperties.getScaleAlgorithm()) {
                // NUMERIC STATUS
                case REPEAT:
                    resData = timescaleNumericStatusREPEAT(srcDataIt, intermediateTime);
                    break;

                default:
                    throw new DataAccessException(10,
                            timescaleProperties.getScaleAlgorithm()
                                    + " is not supported for Numeric Status variables");
                }

                resDataSet.addTimeSeriesData(resData);
                currentTime.setTime(currentTime.getTime() + timescaleProperties.getTimeMs());
            }
        }

        return resDataSet;
    }

    /**
     * The only entry method here that accepts aggregating algorithms. The variable's type matters
     * only for REPEAT and SUM. AVG, MIN, MAX, INTERPOLATE and COUNT always produce double-valued
     * points whatever the variable's type.
     */
    public static TimeseriesDataSet timescaleNumeric(Variable var, TimeseriesDataSet srcData, Timestamp desiredStartTime,
            Timestamp desiredEndTime, TimescalingProperties timescaleProperties) throws DataAccessException {

        Timestamp currentTime = new Timestamp(desiredStartTime.getTime());
        TimeseriesDataSet resDataSet = new TimeseriesDataSetImpl();
        TimeseriesData resData = null;

        if (srcData != null) {
            ListIterator<TimeseriesData> srcDataIt = srcData.listIterator();

            while (!currentTime.after(desiredEndTime)) {
                Timestamp intermediateTime = new Timestamp(currentTime.getTime());
                switch (timescaleProperties.getScaleAlgorithm()) {
                // NUMERIC
                case REPEAT:
                    if (var.isDouble()) {
                        resData = timescaleNumericDoubleREPEAT(srcDataIt, intermediateTime);
                    } else if (var.isLong()) {
                        resData = timescaleNumericLongREPEAT(srcDataIt, intermediateTime);
                    } else {
                        throw TimeseriesAccessConstants.VARIABLE_TYPE_EXCEPTION;
                    }
                    break;
                case SUM:
                    if (var.isDouble()) {
                        resData = timescaleNumericDoubleSUM(srcDataIt, intermediateTime, timescaleProperties);
                    } else if (var.isLong()) {
                        resData = timescaleNumericLongSUM(srcDataIt, intermediateTime, timescaleProperties);
                    } else {
                        throw TimeseriesAccessConstants.VARIABLE_TYPE_EXCEPTION;
                    }
                    break;
                case AVG:
                    resData = timescaleNumericAVG(srcDataIt, intermediateTime, timescaleProperties);
                    break;
                case MIN:
                    resData = timescaleNumericMIN(srcDataIt, intermediateTime, timescaleProperties);
                    break;
                case MAX:
                    resData = timescaleNumericMAX(srcDataIt, intermediateTime, timescaleProperties);
                    break;
                case INTERPOLATE:
                    resData = timescaleNumericInterpolate(srcDataIt, intermediateTime);
                    break;
                case COUNT:
                    resData = timescaleNumericCOUNT(srcDataIt, intermediateTime, timescaleProperties);
                    break;
                default:
                    break;
                }

                resDataSet.addTimeSeriesData(resData);
                currentTime.setTime(currentTime.getTime() + timescaleProperties.getTimeMs());
            }
        }

        return resDataSet;
    }

    /**
     * Adds the non-null values of the points in the window ending before currentTime plus the
     * step. On the first grid point, this also includes any points before the start time. With a
     * 1000 ms step at t=0 and points at 200 (2.0), 700 (null) and 1000 (5.0), the result is 2.0,
     * and the point at 1000 is left for the next window.
     */
    private static NumericData timescaleNumericDoubleSUM(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime,
            TimescalingProperties timescaleProperties) {

        // NaN marks a window with no points at all. A window holding only null-valued points
        // yields 0.
        double result = Double.NaN;

        NumericData data = null;

        Timestamp nextTime = new Timestamp(currentTime.getTime() + timescaleProperties.getTimeMs());

        if (srcDataIt.hasNext()) {
            data = (NumericData) srcDataIt.next();
            while (data.getStamp().before(nextTime)) {
                if (Double.isNaN(result)) {
                    result = 0;
                }
                if (!data.isNullValue()) {
                    result += data.getDoubleValue();
                }
                if (srcDataIt.hasNext()) {
                    data = (NumericData) srcDataIt.next();
                } else {
                    // The source is used up inside this window, so there is nothing to put back.
                    // Every later grid point finds no next element and gets NaN.
                    return new NumericDoubleData(currentTime, result);
                }
            }
            // The point just read lies at or after the window's end. Stepping back over it lets
            // the next grid time read it first.
            srcDataIt.previous();
        }

        return new NumericDoubleData(currentTime, result);
    }

    /**
     * Long counterpart of the double sum. It starts at 0 rather than NaN, so an empty window gives
     * 0, and it does not test isNullValue before reading each point's long value.
     */
    private static NumericData timescaleNumericLongSUM(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime,
            TimescalingProperties timescaleProperties) {

        long result = 0;

        NumericData data = null;

        Timestamp nextTime = new Timestamp(currentTime.getTime() + timescaleProperties.getTimeMs());

        if (srcDataIt.hasNext()) {
            data = (NumericData) srcDataIt.next();
            while (data.getStamp().before(nextTime)) {
                result += data.getLongValue();
                if (srcDataIt.hasNext()) {
                    data = (NumericData) srcDataIt.next();
                } else {
                    return new NumericLongData(currentTime, result);
                }
            }
            srcDataIt.previous();
        }

        return new NumericLongData(currentTime, result);
    }

    /**
     * Mean of the non-null values in the same window the sums use, returned as a double. The
     * window starts NaN and becomes 0 once any point is seen.
     */
    private static NumericData timescaleNumericAVG(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime,
            TimescalingProperties timescaleProperties) {

        double result = Double.NaN;

        NumericData data = null;

        Timestamp nextTime = new Timestamp(currentTime.getTime() + timescaleProperties.getTimeMs());

        int count = 0;

        if (srcDataIt.hasNext()) {
            data = (NumericData) srcDataIt.next();
            while (data.getStamp().before(nextTime)) {
                if (Double.isNaN(result)) {
                    result = 0;
                }
                // Null-valued points are skipped, as in the sums: 4, null, 8 gives 12 / 2 = 6.
                if (!data.isNullValue()) {
                    count++;
                    result += data.getDoubleValue();
                }
                if (srcDataIt.hasNext()) {
                    data = (NumericData) srcDataIt.next();
                } else {
                    result /= count;
                    return new NumericDoubleData(currentTime, result);
                }
            }
            srcDataIt.previous();
        }

        // count is zero when the window had no points or only null-valued ones. The result is then
        // returned undivided: NaN in the first case, 0 in the second.
        if (count > 0) {
            result /= count;
        }
        return new NumericDoubleData(currentTime, result);
    }

    /**
     * Number of points in the window, with null-valued ones included, returned as a double. An
     * empty window gives 0.
     */
    private static NumericData timescaleNumericCOUNT(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime,
            TimescalingProperties timescaleProperties) {

        int count = 0;

        NumericData data = null;

        Timestamp nextTime = new Timestamp(currentTime.getTime() + timescaleProperties.getTimeMs());

        if (srcDataIt.hasNext()) {
            data = (NumericData) srcDataIt.next();
            while (data.getStamp().before(nextTime)) {
                count++;
                if (srcDataIt.hasNext()) {
                    data = (NumericData) srcDataIt.next();
                } else {
                    return new NumericDoubleData(currentTime, count);
                }
            }
            srcDataIt.previous();
        }

        return new NumericDoubleData(currentTime, count);
    }

    /**
     * Smallest non-null value in the window. The first non-null value replaces the NaN marker, so
     * a window with no usable value stays NaN.
     */
    private static NumericData timescaleNumericMIN(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime,
            TimescalingProperties timescaleProperties) {

        double result = Double.NaN;

        NumericData data = null;

        Timestamp nextLocalTime = new Timestamp(currentTime.getTime() + timescaleProperties.getTimeMs());

        if (srcDataIt.hasNext()) {
            data = (NumericData) srcDataIt.next();
            while (data.getStamp().before(nextLocalTime)) {
                if (!data.isNullValue()) {
                    if (Double.isNaN(result)) {
                        result = data.getDoubleValue();
                    } else {
                        result = Math.min(data.getDoubleValue(), result);
                    }
                }
                if (srcDataIt.hasNext()) {
                    data = (NumericData) srcDataIt.next();
                } else {
                    return new NumericDoubleData(currentTime, result);
                }
            }
            srcDataIt.previous();
        }

        return new NumericDoubleData(currentTime, result);
    }

    /**
     * Largest non-null value in the window, built the same way as the minimum. It stays NaN if the
     * window holds no non-null value.
     */
    private static NumericData timescaleNumericMAX(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime,
            TimescalingProperties timescaleProperties) {
        double result = Double.NaN;

        NumericData data = null;

        Timestamp nextTime = new Timestamp(currentTime.getTime() + timescaleProperties.getTimeMs());

        if (srcDataIt.hasNext()) {
            data = (NumericData) srcDataIt.next();
            while (data.getStamp().before(nextTime)) {
                if (!data.isNullValue()) {
                    if (Double.isNaN(result)) {
                        result = data.getDoubleValue();
                    } else {
                        result = Math.max(data.getDoubleValue(), result);
                    }
                }
                if (srcDataIt.hasNext()) {
                    data = (NumericData) srcDataIt.next();
                } else {
                    return new NumericDoubleData(currentTime, result);
                }
            }
            srcDataIt.previous();
        }

        return new NumericDoubleData(currentTime, result);
    }

    /**
     * Carries forward the destination of the last point stamped at or before currentTime. If no
     * such point exists, it returns the empty string.
     */
    private static FundamentalData timescaleFundamentalREPEAT(ListIterator<TimeseriesData> srcDataIt,
            Timestamp currentTime) {

        String result = "";

        FundamentalData currentData = null;
        FundamentalData nextData = null;

        if (srcDataIt.hasNext()) {
            nextData = (FundamentalData) srcDataIt.next();
            // Stops at the first point strictly after currentTime, or when the source ends. A
            // point stamped exactly at the grid time is used.
            while (!nextData.getStamp().after(currentTime)) {
                currentData = nextData;
                result = currentData.getDestination();
                if (srcDataIt.hasNext()) {
                    nextData = (FundamentalData) srcDataIt.next();
                } else {
                    break;
                }
            }
            // Rewinds two places so the last point at or before currentTime is read again next
            // time, letting it repeat if no newer point arrives. With points A at 0 and B at 1000,
            // grid time 500 reads A, then B, then rewinds before A. Grid time 1500 later still
            // ends on B.
            srcDataIt.previous();
            if (srcDataIt.hasPrevious()) {
                srcDataIt.previous();
            }
        }

        return new FundamentalData(currentTime, result);
    }

    /**
     * String version of the repeat: it carries forward the last varchar value, or the empty string
     * if no point precedes the grid time.
     */
    private static StringData timescaleStringREPEAT(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime) {

        String result = "";

        StringData currentData = null;
        StringData nextData = null;

        if (srcDataIt.hasNext()) {
            nextData = (StringData) srcDataIt.next();
            while (!nextData.getStamp().after(currentTime)) {
                currentData = nextData;
                result = currentData.getVarcharValue();
                if (srcDataIt.hasNext()) {
                    nextData = (StringData) srcDataIt.next();
                } else {
                    break;
                }
            }
            srcDataIt.previous();
            if (srcDataIt.hasPrevious()) {
                srcDataIt.previous();
            }
        }

        return new StringData(currentTime, result);
    }

    /**
     * Keeps the value and status of the same point together. With no earlier point, the result is
     * NaN with an empty status.
     */
    private static NumericStatusData timescaleNumericStatusREPEAT(ListIterator<TimeseriesData> srcDataIt,
            Timestamp currentTime) {

        double result = Double.NaN;

        NumericStatusData currentData = null;
        NumericStatusData nextData = null;

        String status = "";

        if (srcDataIt.hasNext()) {
            nextData = (NumericStatusData) srcDataIt.next();
            while (!nextData.getStamp().after(currentTime)) {
                currentData = nextData;
                result = currentData.getDoubleValue();
                status = currentData.getNumericStatus();
                if (srcDataIt.hasNext()) {
                    nextData = (NumericStatusData) srcDataIt.next();
                } else {
                    break;
                }
            }
            srcDataIt.previous();
            if (srcDataIt.hasPrevious()) {
                srcDataIt.previous();
            }
        }

        return new NumericStatusData(currentTime, result, status);
    }

    /**
     * Repeat for double vectors. Before the first source point, the result holds a null array.
     */
    private static VectorNumericData timescaleVectorNumericDoubleREPEAT(ListIterator<TimeseriesData> srcDataIt,
            Timestamp currentTime) {

        double[] result = null;

        VectorNumericData currentData = null;
        VectorNumericData nextData = null;

        if (srcDataIt.hasNext()) {
            nextData = (VectorNumericData) srcDataIt.next();
            while (!nextData.getStamp().after(currentTime)) {
                currentData = nextData;
                // Arrays.copyOf gives each grid point its own array, so changes to one result do
                // not reach the source or the other results.
                result = Arrays.copyOf(currentData.getDoubleValues(), currentData.getDoubleValues().length);
                if (srcDataIt.hasNext()) {
                    nextData = (VectorNumericData) srcDataIt.next();
                } else {
                    break;
                }
            }
            srcDataIt.previous();
            if (srcDataIt.hasPrevious()) {
                srcDataIt.previous();
            }
        }

        return new VectorNumericDoubleData(currentTime, result);
    }

    /**
     * Long-vector counterpart. It copies the long array of the last point at or before the grid
     * time, or leaves it null if no such point exists.
     */
    private static VectorNumericData timescaleVectorNumericLongREPEAT(ListIterator<TimeseriesData> srcDataIt,
            Timestamp currentTime) {

        long[] result = null;

        VectorNumericData currentData = null;
        VectorNumericData nextData = null;

        if (srcDataIt.hasNext()) {
            nextData = (VectorNumericData) srcDataIt.next();
            while (!nextData.getStamp().after(currentTime)) {
                currentData = nextData;
                result = Arrays.copyOf(currentData.getLongValues(), currentData.getLongValues().length);
                if (srcDataIt.hasNext()) {
                    nextData = (VectorNumericData) srcDataIt.next();
                } else {
                    break;
                }
            }
            srcDataIt.previous();
            if (srcDataIt.hasPrevious()) {
                srcDataIt.previous();
            }
        }

        return new VectorNumericLongData(currentTime, result);
    }

    /**
     * Repeats the last double value at or before the grid time, and gives NaN when none exists.
     */
    private static NumericDoubleData timescaleNumericDoubleREPEAT(ListIterator<TimeseriesData> srcDataIt,
            Timestamp currentTime) {
        double result = Double.NaN;

        NumericData currentData = null;
        NumericData nextData = null;

        if (srcDataIt.hasNext()) {
            nextData = (NumericData) srcDataIt.next();
            // A null element in the source is skipped without rewinding, and the point keeps the
            // NaN default.
            if (nextData != null) {
                while (!nextData.getStamp().after(currentTime)) {
                    currentData = nextData;
                    result = currentData.getDoubleValue();
                    if (srcDataIt.hasNext()) {
                        nextData = (NumericData) srcDataIt.next();
                    } else {
                        break;
                    }
                }
                srcDataIt.previous();
                if (srcDataIt.hasPrevious()) {
                    srcDataIt.previous();
                }
            }
        }

        return new NumericDoubleData(currentTime, result);
    }

    /**
     * Like the double repeat, but the value before any source point is 0, not NaN.
     */
    private static NumericLongData timescaleNumericLongREPEAT(ListIterator<TimeseriesData> srcDataIt,
            Timestamp currentTime) {
        long result = 0;

        NumericData currentData = null;
        NumericData nextData = null;

        if (srcDataIt.hasNext()) {
            nextData = (NumericData) srcDataIt.next();
            if (nextData != null) {
                while (!nextData.getStamp().after(currentTime)) {
                    currentData = nextData;
                    result = currentData.getLongValue();
                    if (srcDataIt.hasNext()) {
                        nextData = (NumericData) srcDataIt.next();
                    } else {
                        break;
                    }
                }
                srcDataIt.previous();
                if (srcDataIt.hasPrevious()) {
                    srcDataIt.previous();
                }
            }
        }

        return new NumericLongData(currentTime, result);
    }

    /**
     * Linear interpolation between the last point at or before the grid time and the first point
     * after it. No extrapolation is done: a grid time before the first point, or at or after the
     * last, gets NaN.
     */
    private static NumericData timescaleNumericInterpolate(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime)
            throws DataAccessException {

        NumericData nextData = null;
        NumericData currentData = null;

        if (srcDataIt.hasNext()) {

            nextData = (NumericData) srcDataIt.next();

            while (!nextData.getStamp().after(currentTime)) {
                currentData = nextData;
                if (srcDataIt.hasNext()) {
                    nextData = (NumericData) srcDataIt.next();
                } else {
                    // Every remaining point is at or before currentTime, so there is no right-hand
                    // neighbour. The iterator stays at the end, so all later grid points also get
                    // NaN.
                    return new NumericDoubleData(currentTime, Double.NaN);
                }
            }
            // Same two-place rewind as the repeat helpers, so the next grid time can reuse
            // currentData as its left neighbour.
            srcDataIt.previous();
            if (srcDataIt.hasPrevious()) {
                srcDataIt.previous();
            }
            // no data point before the requested time, nothing to interpolate from
            if (currentData == null) {
                return new NumericDoubleData(currentTime, Double.NaN);
            }
            // The left neighbour is at or before currentTime and the right one is strictly after
            // it. Their stamps therefore differ, and the slope's denominator is positive.
            return getNumericDataInterpolated(currentData, nextData, currentTime);
        } else {
            return new NumericDoubleData(currentTime, Double.NaN);
        }
    }

    /**
     * If either neighbour is null-valued the result is NaN. Otherwise it is the straight line
     * through both points, read at x.
     */
    private static NumericData getNumericDataInterpolated(NumericData previousData, NumericData nextData,
            Timestamp x) {
        double result = Double.NaN;

        Timestamp x0 = previousData.getStamp();
        Timestamp x1 = nextData.getStamp();

        if (!previousData.isNullValue() && !nextData.isNullValue()) {
            double y0 = previousData.getDoubleValue();
            double y1 = nextData.getDoubleValue();
            // With (1000 ms, 2.0) and (3000 ms, 6.0), the slope is 4.0 / 2000 = 0.002, so at x =
            // 2000 the result is 2.0 + 0.002 × 1000 = 4.0. At x = x0 the result is exactly y0.
            double declive = (y1 - y0) / (x1.getTime() - x0.getTime());
            result = y0 + (declive * (x.getTime() - x0.getTime()));
        }

        // The stamp is a new Timestamp with x's time, not x itself.
        return new NumericDoubleData(new Timestamp(x.getTime()), result);
    }

}
