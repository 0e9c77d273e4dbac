package cern.accsoft.cals.extr.client.utils;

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
 * Turns a raw series into one sample per fixed step, from the start time to the end time
 * inclusive. All per-step helpers share one ListIterator over the source, which must be ordered by
 * ascending stamp. Each helper must leave the iterator just before the first sample the next step
 * needs, so the series is walked forward once with small step-backs.
 */
class TimeScalingUtil {

	public static final int RESULT_SCALE = 20;
	public static final int DIVISION_SCALE = 40;
	
	static TimeseriesDataSet timescaleFundamental(Variable variable, TimeseriesDataSet srcData, Timestamp desiredStartTime, Timestamp desiredEndTime, TimescalingProperties timescaleProperties) throws DataAccessException {
		
		// A copy, so the setTime calls below never change the caller's desiredStartTime.
		final Timestamp currentTime =  new Timestamp(desiredStartTime.getTime());
		final TimeseriesDataSet resDataSet = new TimeseriesDataSetImpl();
		TimeseriesData resData = null;
		
		// A null source gives an empty set. An empty source still gives one sample per step,
		// holding the helper's no-data value.
		if (srcData != null) {
			final ListIterator<TimeseriesData> srcDataIt = srcData.listIterator();
			
			// Steps run from desiredStartTime in getTimeMs increments while not after
			// desiredEndTime, so the end is included. Start 0, end 1000 and step 250 give 5
			// samples, at 0, 250, 500, 750 and 1000. getTimeMs must be positive or this loop never
			// ends. If the start is after the end, an empty set is returned and the algorithm is
			// never checked.
			while (currentTime.after(desiredEndTime)==false) {
				//Intermediate variable to avoid using as method argument the same variable that we have created.
				final Timestamp intermediateTime =  new Timestamp(currentTime.getTime());
				
				switch (timescaleProperties.getScaleAlgorithm()) {
				case REPEAT:
					resData = timescaleFundamentalREPEAT(srcDataIt, intermediateTime);
					resDataSet.addTimeSeriesData(resData);
					currentTime.setTime(currentTime.getTime()+timescaleProperties.getTimeMs());
					break;
				
				case SUM:
				case AVG:
				case INTERPOLATE:
				case MAX:
				case MIN:
				case COUNT:
				
				// The listed algorithms fall through to default and throw on the first step; only
				// REPEAT is handled for this type.
				default:
					throw new DataAccessException(10, timescaleProperties.getScaleAlgorithm() + " is not supported for Fundamental variables");
				}
			}
		}
		return resDataSet;
	}

	static TimeseriesDataSet timescaleString(TimeseriesDataSet srcData, Timestamp desiredStartTime, Timestamp desiredEndTime, TimescalingProperties timescaleProperties) throws DataAccessException {
		
		final Timestamp currentTime =  new Timestamp(desiredStartTime.getTime());
		final TimeseriesDataSet resDataSet = new TimeseriesDataSetImpl();
		TimeseriesData resData = null;
		
		if (srcData != null) {
			final ListIterator<TimeseriesData> srcDataIt = srcData.listIterator();
			
			while (currentTime.after(desiredEndTime)==false) {
				//Intermediate variable to avoid using as method argument the same variable that we have created.
				final Timestamp intermediateTime =  new Timestamp(currentTime.getTime());
				
				switch (timescaleProperties.getScaleAlgorithm()) {
				case REPEAT:
					resData = timescaleStringREPEAT(srcDataIt, intermediateTime);
					resDataSet.addTimeSeriesData(resData);
					currentTime.setTime(currentTime.getTime()+timescaleProperties.getTimeMs());
					break;
				
				case SUM:
				case AVG:
				case INTERPOLATE:
				case MAX:
				case MIN:
				case COUNT:
				
				default:
					// As for Fundamental variables, only REPEAT gets past the first step.
					throw new DataAccessException(10, timescaleProperties.getScaleAlgorithm() + " is not supported for String variables");
				}
			}
		}
		return resDataSet;
	}

	static TimeseriesDataSet timescaleVectorNumeric(Variable variable, TimeseriesDataSet srcData, Timestamp desiredStartTime, Timestamp desiredEndTime, TimescalingProperties timescaleProperties) throws DataAccessException {
		
		final Timestamp currentTime =  new Timestamp(desiredStartTime.getTime());
		final TimeseriesDataSet resDataSet = new TimeseriesDataSetImpl();
		TimeseriesData resData = null;
		
		if (srcData != null) {
			final ListIterator<TimeseriesData> srcDataIt = srcData.listIterator();
			
			while (currentTime.after(desiredEndTime)==false) {
				//Intermediate variable to avoid using as method argument the same variable that we have created.
				final Timestamp intermediateTime =  new Timestamp(currentTime.getTime());
				
				switch (timescaleProperties.getScaleAlgorithm()) {
				case REPEAT:
					// A variable that is neither double nor long throws on the first step.
					if (variable.isDouble()) {
						resData = timescaleVectorNumericDoubleREPEAT(srcDataIt, intermediateTime);
					} else if (variable.isLong()) {
						resData = timescaleVectorNumericLongREPEAT(srcDataIt, intermediateTime);
					} else {
						throw TimeseriesAccessConstants.VARIABLE_TYPE_EXCEPTION;
					}
					//General part
					resDataSet.addTimeSeriesData(resData);
					currentTime.setTime(currentTime.getTime()+timescaleProperties.getTimeMs());
					break;
				
				case SUM:
				case AVG:
				case INTERPOLATE:
				case MAX:
				case MIN:
				case COUNT:
				
				default:
					throw new DataAccessException(10, timescaleProperties.getScaleAlgorithm() + " is not supported for Vector Numeric variables");
				}
			}
		}
		return resDataSet;
	}
	
	static TimeseriesDataSet timescaleNumericStatus(TimeseriesDataSet srcData, Timestamp desiredStartTime, Timestamp desiredEndTime, TimescalingProperties timescaleProperties) throws DataAccessException {
		
		final Timestamp currentTime =  new Timestamp(desiredStartTime.getTime());
		final TimeseriesDataSet resDataSet = new TimeseriesDataSetImpl();
		TimeseriesData resData = null;
		
		if (srcData != null) {
			final ListIterator<TimeseriesData> srcDataIt = srcData.listIterator();
			
			while (currentTime.after(desiredEndTime)==false) {
				//Intermediate variable to avoid using as method argument the same variable that we have created.
				final Timestamp intermediateTime =  new Timestamp(currentTime.getTime());
				
				switch (timescaleProperties.getScaleAlgorithm()) {
				case REPEAT:
					resData = timescaleNumericStatusREPEAT(srcDataIt, intermediateTime);
					resDataSet.addTimeSeriesData(resData);
					currentTime.setTime(currentTime.getTime()+timescaleProperties.getTimeMs());
					break;
				
				case SUM:
				case AVG:
				case INTERPOLATE:
				case MAX:
				case MIN:
				case COUNT:
				
				default:
					throw new DataAccessException(10, timescaleProperties.getScaleAlgorithm() + " is not supported for Numeric Status variables");
				}
			}
		}
		return resDataSet;
	}

	static TimeseriesDataSet timescaleNumeric(Variable variable, TimeseriesDataSet srcData, Timestamp desiredStartTime, Timestamp desiredEndTime, TimescalingProperties timescaleProperties) throws DataAccessException {
		
		final Timestamp currentTime =  new Timestamp(desiredStartTime.getTime());
		final TimeseriesDataSet resDataSet = new TimeseriesDataSetImpl();
		TimeseriesData resData = null;
		
		if (srcData != null) {
			final ListIterator<TimeseriesData> srcDataIt = srcData.listIterator();
			
			// Same step rule as the other types, but every algorithm is handled here, and each
			// step adds one sample, even when it holds a no-data value.
			while (currentTime.after(desiredEndTime)==false) {
				//Intermediate variable to avoid using as method argument the same variable that we have created.
				final Timestamp intermediateTime =  new Timestamp(currentTime.getTime());
				
				switch (timescaleProperties.getScaleAlgorithm()) {
				case REPEAT:
					if (variable.isDouble()) {
						resData = timescaleNumericDoubleREPEAT(srcDataIt, intermediateTime);
					} else if (variable.isLong()) {
						resData = timescaleNumericLongREPEAT(srcDataIt, intermediateTime);
					} else {
						throw TimeseriesAccessConstants.VARIABLE_TYPE_EXCEPTION;
					}
					break;
				case SUM:
					if (variable.isDouble()) {
						resData = timescaleNumericDoubleSUM(srcDataIt, intermediateTime, timescaleProperties);
					} else if (variable.isLong()) {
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
				//General part
				resDataSet.addTimeSeriesData(resData);
				currentTime.setTime(currentTime.getTime()+timescaleProperties.getTimeMs());
			}
		}
		return resDataSet;
	}
	
	
	/**
	 * Sums samples stamped before currentTime + getTimeMs. There is no lower bound: any sample the
	 * iterator has not yet passed counts, so the first step also takes every sample earlier than
	 * desiredStartTime. The result is NaN when no sample falls in the window, and 0.0 when there
	 * are samples but all are null values.
	 */
	private static NumericData timescaleNumericDoubleSUM(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime, TimescalingProperties timescaleProperties) {
		double result = Double.NaN;
		NumericData data = null;
		final Timestamp nextTime = new Timestamp(currentTime.getTime() + timescaleProperties.getTimeMs());
		
		if (srcDataIt.hasNext()) {
			checkpoint:
			{
				
				//Check of the first iteration
				data = (NumericData) srcDataIt.next();
				
				// When the loop stops on a sample at or after nextTime, the previous() below puts
				// it back for the next step. break checkpoint skips that step-back because the
				// last sample was consumed and already counted.
				while (data.getStamp().before(nextTime)) {
					if (Double.isNaN(result)) {
						result = 0.0;
					}
					
					//Sum the double value if it is not nullValue
					if (data.isNullValue()==false)
						result = result + data.getDoubleValue();
					
					//Next cycle must break/finalize
					if (srcDataIt.hasNext()==false) {
						//End of the list: the last value is already included
						break checkpoint;
					}
					//Execute regular next element of the iterator
					data = (NumericData) srcDataIt.next();
				}
				
				//Back to the last element within the time range
				srcDataIt.previous();
			}
		}
		return new NumericDoubleData(currentTime, result);
	}
	
	/**
	 * Same walk as the double sum, but null values are not skipped and an empty window gives 0
	 * rather than NaN, so no samples and a sum of 0 look alike.
	 */
	private static NumericData timescaleNumericLongSUM(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime, TimescalingProperties timescaleProperties) {
		long result = 0;
		NumericData data = null;
		final Timestamp nextTime = new Timestamp(currentTime.getTime() + timescaleProperties.getTimeMs());
		
		if (srcDataIt.hasNext()) {
			checkpoint:
			{
				
				//Check of the first iteration
				data = (NumericData) srcDataIt.next();
				
				while (data.getStamp().before(nextTime)) {
					//Sum the long value
					result = result + data.getLongValue();
					
					//Next cycle must break/finalize
					if (srcDataIt.hasNext()==false) {
						//End of the list: the last value is already included
						break checkpoint;
					}
					//Execute regular next element of the iterator
					data = (NumericData) srcDataIt.next();
				}
				
				//Back to the last element within the time range
				srcDataIt.previous();
			}
		}
		return new NumericLongData(currentTime, result);
	}

	/**
	 * Null values are skipped, as in the sums: 2, null, 4 gives 6 / 2 = 3.0. An empty window leaves
	 * count at 0 and returns NaN without dividing. The early return at the end of the list skips the
	 * step-back for the same reason as the break in the sums.
	 */
	private static NumericData timescaleNumericAVG(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime, TimescalingProperties timescaleProperties) {
		double result = Double.NaN;
		NumericData data = null;
		final Timestamp nextTime = new Timestamp(currentTime.getTime() + timescaleProperties.getTimeMs());
		int count = 0;
		
		if (srcDataIt.hasNext()) {
			{
				
				//Check of the first iteration
				data = (NumericData) srcDataIt.next();
				
				while (data.getStamp().before(nextTime)) {
					if (Double.isNaN(result)) {
						result = 0.0;
					}
					
					//Count and sum the double value if it is not nullValue
					if (data.isNullValue()==false) {
						count++;
						result = result + data.getDoubleValue();
					}
					
					//Next cycle must break/finalize
					if (srcDataIt.hasNext()==false) {
						//End of the list: the last value is already included
						//We compute the average value
						result = result / count;
						return new NumericDoubleData(currentTime, result);
					}
					//Execute regular next element of the iterator
					data = (NumericData) srcDataIt.next();
				}
				
				//Back to the last element within the time range
				srcDataIt.previous();
			}
		}
		if (count > 0) {
			//We compute the average value
			result = result / count;
		}
		return new NumericDoubleData(currentTime, result);
	}
	
	/**
	 * Counts every sample in the window, null values included, and returns the count as a double;
	 * an empty window gives 0.
	 */
	private static NumericData timescaleNumericCOUNT(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime, TimescalingProperties timescaleProperties) {
		
		int count = 0;
		NumericData data = null;
		final Timestamp nextTime = new Timestamp(currentTime.getTime() + timescaleProperties.getTimeMs());
		
		if (srcDataIt.hasNext()) {
			checkpoint:
			{
				
				//Check of the first iteration
				data = (NumericData) srcDataIt.next();
				
				while (data.getStamp().before(nextTime)) {
					count++;
					
					//Next cycle must break/finalize
					if (srcDataIt.hasNext()==false) {
						//End of the list: the last value is already counted
						break checkpoint;
					}
					//Execute regular next element of the iterator
					data = (NumericData) srcDataIt.next();
				}
				
				//Back to the last element within the time range
				srcDataIt.previous();
			}
		}
		return new NumericDoubleData(currentTime, count);
	}
	
	/**
	 * NaN means no value yet: the first non-null sample sets the result and later ones are
	 * compared against it. Null values are skipped, and an empty or all-null window gives NaN. The
	 * window rule is the same as in the sums.
	 */
	private static NumericData timescaleNumericMIN(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime, TimescalingProperties timescaleProperties) {
		double result = Double.NaN;
		NumericData data = null;
		final Timestamp nextLocalTime = new Timestamp(currentTime.getTime() + timescaleProperties.getTimeMs());
		
		if (srcDataIt.hasNext()) {
			checkpoint:
			{
				
				//Check of the first iteration
				data = (NumericData) srcDataIt.next();
				
				while (data.getStamp().before(nextLocalTime)) {
					
					if (data.isNullValue()==false) {
						
						if (Double.isNaN(result)) {
							result = data.getDoubleValue();
						} else {
							result = Math.min(data.getDoubleValue(), result);
						}
					}
					
					//Next cycle must break/finalize
					if (srcDataIt.hasNext()==false) {
						//End of the list: the last value is already included
						break checkpoint;
					}
					//Execute regular next element of the iterator
					data = (NumericData) srcDataIt.next();
				}
				
				//Back to the last element within the time range
				srcDataIt.previous();
			}
		}
		return new NumericDoubleData(currentTime, result);
	}
	
	/**
	 * Mirror of the minimum, using Math.max.
	 */
	private static NumericData timescaleNumericMAX(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime, TimescalingProperties timescaleProperties) {
		double result = Double.NaN;
		NumericData data = null;
		final Timestamp nextTime = new Timestamp(currentTime.getTime() + timescaleProperties.getTimeMs());
		
		if (srcDataIt.hasNext()) {
			checkpoint:
			{
				
				//Check of the first iteration
				data = (NumericData) srcDataIt.next();
				
				while (data.getStamp().before(nextTime)) {
					if (data.isNullValue()==false) {
						
						if (Double.isNaN(result)) {
							result = data.getDoubleValue();
						} else {
							result = Math.max(data.getDoubleValue(), result);
						}
					}
					
					//Next cycle must break/finalize
					if (srcDataIt.hasNext()==false) {
						//End of the list: the last value is already included
						break checkpoint;
					}
					//Execute regular next element of the iterator
					data = (NumericData) srcDataIt.next();
				}
				
				//Back to the last element within the time range
				srcDataIt.previous();
			}
		}
		return new NumericDoubleData(currentTime, result);
	}
	
	
	/**
	 * Repeats the last sample stamped at or before currentTime. The loop reads forward until it
	 * meets a later sample or the end of the list. The first previous() undoes that last read. The
	 * second steps back over the sample just used, so the next step reads it again and keeps its
	 * value when no newer sample has come. At the end of the list the two step-backs land one
	 * sample earlier, which the next step simply rereads. Before the first sample the result is
	 * the empty string.
	 */
	private static FundamentalData timescaleFundamentalREPEAT(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime) {
		String result = "";
		FundamentalData currentData= null;
		FundamentalData nextData= null;
		
		if (srcDataIt.hasNext()) {
			
			//Check of the first iteration
			nextData = (FundamentalData) srcDataIt.next();
			
			
			while (nextData.getStamp().after(currentTime)==false) {
				/**
				 * If there is more data go on:
				 *  -Peek the next element, but hold the old too
				 *  -Compute the value
				 *  -Get next element
				 */
				currentData = nextData;
				result = currentData.getDestination();
				
				//Get next element
				if (srcDataIt.hasNext()==false) {
					//It does not have more elements, so after execution the result must be the last element
					break;
				}
				nextData = (FundamentalData) srcDataIt.next();
			}
			
			//Back to the last element within the time range
			srcDataIt.previous();
			
			//Step back once more so the next interval starts from the last repeated value
			if (srcDataIt.hasPrevious()) {
				srcDataIt.previous();
			}
		}
		return new FundamentalData(currentTime, result);
	}
	
	
	/**
	 * Same walk as the Fundamental repeat, on the varchar value; the empty string before the first
	 * sample.
	 */
	private static StringData timescaleStringREPEAT(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime) {
		String result = "";
		StringData currentData= null;
		StringData nextData= null;
		
		if (srcDataIt.hasNext()) {
			
			//Check of the first iteration
			nextData = (StringData) srcDataIt.next();
			
			
			while (nextData.getStamp().after(currentTime)==false) {
				/**
				 * If there is more data go on:
				 *  -Peek the next element, but hold the old too
				 *  -Compute the value
				 *  -Get next element
				 */
				currentData = nextData;
				result = currentData.getVarcharValue();
				
				//Get next element
				if (srcDataIt.hasNext()==false) {
					//It does not have more elements, so after execution the result must be the last element
					break;
				}
				nextData = (StringData) srcDataIt.next();
			}
			
			//Back to the last element within the time range
			srcDataIt.previous();
			
			//Step back once more so the next interval starts from the last repeated value
			if (srcDataIt.hasPrevious()) {
				srcDataIt.previous();
			}
		}
		return new StringData(currentTime, result);
	}
	
	/**
	 * Same walk; before the first sample the value is NaN and the status is the empty string.
	 */
	private static NumericStatusData timescaleNumericStatusREPEAT(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime) {
		
		double result = Double.NaN;
		NumericStatusData currentData= null;
		NumericStatusData nextData= null;
		String status = "";
		
		if (srcDataIt.hasNext()) {
			
			//Check of the first iteration
			nextData = (NumericStatusData) srcDataIt.next();
			
			
			while (nextData.getStamp().after(currentTime)==false) {
				/**
				 * If there is more data go on:
				 *  -Peek the next element, but hold the old too
				 *  -Compute the value
				 *  -Get next element
				 */
				currentData = nextData;
				result = currentData.getDoubleValue();
				status = currentData.getNumericStatus();
				
				//Get next element
				if (srcDataIt.hasNext()==false) {
					//It does not have more elements, so after execution the result must be the last element
					break;
				}
				nextData = (NumericStatusData) srcDataIt.next();
			}
			
			//Back to the last element within the time range
			srcDataIt.previous();
			
			//Step back once more so the next interval starts from the last repeated value
			if (srcDataIt.hasPrevious()) {
				srcDataIt.previous();
			}
		}
		return new NumericStatusData(currentTime, result, status);
	}
	
	/**
	 * Same walk; before the first sample the result array is null. The copy keeps the returned
	 * data from sharing the source sample's array.
	 */
	private static VectorNumericData timescaleVectorNumericDoubleREPEAT(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime) {
		
		double[] result = null;
		VectorNumericData currentData= null;
		VectorNumericData nextData= null;
		
		if (srcDataIt.hasNext()) {
			
			//Check of the first iteration
			nextData = (VectorNumericData) srcDataIt.next();
			
			
			while (nextData.getStamp().after(currentTime)==false) {
				/**
				 * If there is more data go on:
				 *  -Peek the next element, but hold the old too
				 *  -Compute the value
				 *  -Get next element
				 */
				currentData = nextData;
				result = Arrays.copyOf(currentData.getDoubleValues(), currentData.getDoubleValues().length);
				
				//Get next element
				if (srcDataIt.hasNext()==false) {
					//It does not have more elements, so after execution the result must be the last element
					break;
				}
				nextData = (VectorNumericData) srcDataIt.next();
			}
			
			//Back to the last element within the time range
			srcDataIt.previous();
			
			//Step back once more so the next interval starts from the last repeated value
			if (srcDataIt.hasPrevious()) {
				srcDataIt.previous();
			}
		}
		return new VectorNumericDoubleData(currentTime, result);
	}
	
	/**
	 * Long-array twin of the double vector repeat, with the same null result before the first
	 * sample.
	 */
	private static VectorNumericData timescaleVectorNumericLongREPEAT(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime) {
		
		long[] result = null;
		VectorNumericData currentData= null;
		VectorNumericData nextData= null;
		
		if (srcDataIt.hasNext()) {
			
			//Check of the first iteration
			nextData = (VectorNumericData) srcDataIt.next();
			
			
			while (nextData.getStamp().after(currentTime)==false) {
				/**
				 * If there is more data go on:
				 *  -Peek the next element, but hold the old too
				 *  -Compute the value
				 *  -Get next element
				 */
				currentData = nextData;
				result = Arrays.copyOf(currentData.getLongValues(), currentData.getLongValues().length);
				
				//Get next element
				if (srcDataIt.hasNext()==false) {
					//It does not have more elements, so after execution the result must be the last element
					break;
				}
				nextData = (VectorNumericData) srcDataIt.next();
			}
			
			//Back to the last element within the time range
			srcDataIt.previous();
			
			//Step back once more so the next interval starts from the last repeated value
			if (srcDataIt.hasPrevious()) {
				srcDataIt.previous();
			}
		}
		return new VectorNumericLongData(currentTime, result);
	}
	
	/**
	 * Same walk; NaN before the first sample.
	 */
	private static NumericDoubleData timescaleNumericDoubleREPEAT(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime) {
		
		double result = Double.NaN;
		NumericData currentData= null;
		NumericData nextData= null;
		
		if (srcDataIt.hasNext()) {
			
			//Check of the first iteration
			nextData = (NumericData) srcDataIt.next();
			
			if (nextData != null) {
				while (nextData.getStamp().after(currentTime)==false) {
					/**
					 * If there is more data go on:
					 *  -Peek the next element, but hold the old too
					 *  -Compute the value
					 *  -Get next element
					 */
					currentData = nextData;
					result = currentData.getDoubleValue();
					
					//Get next element
					if (srcDataIt.hasNext()==false) {
						//It does not have more elements, so after execution the result must be the last element
						break;
					}
					nextData = (NumericData) srcDataIt.next();
				}
				
				//Back to the last element within the time range
				srcDataIt.previous();
				
				//Step back once more so the next interval starts from the last repeated value
				if (srcDataIt.hasPrevious()) {
					srcDataIt.previous();
				}
			}
		}
		return new NumericDoubleData(currentTime, result);
	}
	
	/**
	 * Same walk; 0 before the first sample, which cannot be told apart from a stored 0.
	 */
	private static NumericLongData timescaleNumericLongREPEAT(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime) {
		
		long result = 0;
		NumericData currentData= null;
		NumericData nextData= null;
		
		if (srcDataIt.hasNext()) {
			
			//Check of the first iteration
			nextData = (NumericData) srcDataIt.next();
			
			if (nextData != null) {
				while (nextData.getStamp().after(currentTime)==false) {
					/**
					 * If there is more data go on:
					 *  -Peek the next element, but hold the old too
					 *  -Compute the value
					 *  -Get next element
					 */
					currentData = nextData;
					result = currentData.getLongValue();
					
					//Get next element
					if (srcDataIt.hasNext()==false) {
						//It does not have more elements, so after execution the result must be the last element
						break;
					}
					nextData = (NumericData) srcDataIt.next();
				}
				
				//Back to the last element within the time range
				srcDataIt.previous();
				
				//Step back once more so the next interval starts from the last repeated value
				if (srcDataIt.hasPrevious()) {
					srcDataIt.previous();
				}
			}
		}
		return new NumericLongData(currentTime, result);
	}
	
	/**
	 * Uses the last sample at or before currentTime and the first one after it. With no later
	 * sample it returns NaN without stepping back, leaving the iterator at the end, so every later
	 * step also yields NaN. With no earlier sample the result is NaN as well. Otherwise both
	 * step-backs leave the earlier sample next, so it can bracket the following step.
	 */
	private static NumericData timescaleNumericInterpolate(ListIterator<TimeseriesData> srcDataIt, Timestamp currentTime) throws DataAccessException {
		
		NumericData nextData= null;
		NumericData currentData= null;
		
		if (srcDataIt.hasNext()) {
			
			//Check of the first iteration
			nextData = (NumericData) srcDataIt.next();
			
			
			while (nextData.getStamp().after(currentTime)==false) {
				/**
				 * If there is more data go on:
				 *  -Peek the next element, but hold the old too
				 *  -Compute the value
				 *  -Get next element
				 */
				currentData = nextData;
				
				//Get next element
				if (srcDataIt.hasNext()==false) {
					//No sample after the requested time, so there is nothing to interpolate
					return new NumericDoubleData(currentTime, Double.NaN);
				}
				nextData = (NumericData) srcDataIt.next();
			}
			
			//Back to the last element within the time range
			srcDataIt.previous();
			
			//Step back once more so the next interval starts from the previous sample
			if (srcDataIt.hasPrevious()) {
				srcDataIt.previous();
			}
			
			//No sample before the requested time, so there is nothing to interpolate
			if (currentData == null) {
				return new NumericDoubleData(currentTime, Double.NaN);
			}
			
			return getNumericDataInterpolated(currentData, nextData, currentTime);
		}
		return new NumericDoubleData(currentTime, Double.NaN);
	}

	/**
	 * Straight line through the two samples: x0 1000 ms, y0 10 and x1 3000 ms, y1 30 give a slope
	 * of 0.01 per ms, so x at 2000 ms yields 20. The caller passes x0 <= x < x1, so for ordered
	 * input the divisor is positive. The result is NaN if either end is a null value.
	 */
	private static NumericData getNumericDataInterpolated(NumericData previousData, NumericData nextData, Timestamp x) {
		
		double result = Double.NaN;
		Timestamp x0 = previousData.getStamp();
		Timestamp x1 = nextData.getStamp();
		
		if (previousData.isNullValue()==false && nextData.isNullValue()==false) {
			double y0 = previousData.getDoubleValue();
			double y1 = nextData.getDoubleValue();
			
			double declive = (y1 - y0) / (x1.getTime() - x0.getTime());
			result = y0 + declive * (x.getTime() - x0.getTime());
		}
		
		// A fresh Timestamp, so the result does not hold the caller's object.
		return new NumericDoubleData(new Timestamp(x.getTime()), result);
	}
}
