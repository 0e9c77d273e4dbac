/*
 * Turns extraction requests into output files or console listings. It first settles a time window:
 * given directly, taken from a fill and its beam modes, or cut into chunks for multi-file output.
 * Then it picks one retrieval strategy from mode flags set through its setters, fetches data from
 * the internal timeseries service built in the constructor, and hands the data to a file writer
 * such as TimeseriesDataFile or MultiColumnDataFile. The mode flags and filters are instance state
 * that the private writeDataSet dispatcher reads on every call, so they must be set before DS, LD
 * or FD runs. Progress goes to listeners as DATA_EXTRACTION_STATUS messages and finished output as
 * FILE_WRITTEN events carrying the file name.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.commandline.CommandLineException;
import cern.accsoft.cals.extr.client.commandline.CommandMethod;
import cern.accsoft.cals.extr.client.commandline.FillDataFile;
import cern.accsoft.cals.extr.client.commandline.FundamentalFile;
import cern.accsoft.cals.extr.client.commandline.MultiColumnDataFile;
import cern.accsoft.cals.extr.client.commandline.OutputFileFormat;
import cern.accsoft.cals.extr.client.commandline.StatisticsFile;
import cern.accsoft.cals.extr.client.commandline.TimeseriesDataFile;
import cern.accsoft.cals.extr.client.config.ConfigProperties;
import cern.accsoft.cals.extr.client.service.LHCFillDataService;
import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.domain.core.constants.BeamModeValue;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.filldata.BeamMode;
import cern.accsoft.cals.extr.domain.core.filldata.BeamModeSet;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSetMatrix;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatisticsSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.Filter;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.FundamentalToFilterConverter;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.util.DateUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JTable;

/**
 * One instance keeps its options between calls, so a setter or clear method stays in force for
 * every later extraction until it is changed.
 */
public class OutputAutomator {

	/**
	 * Property name of the event fired after output was written; its new value is the file name
	 * and its old value is always null.
	 */
	public static final String FILE_WRITTEN = "FILE_WRITTEN";
	/**
	 * Property name of the progress events; the new value is a human-readable "Found N values ..."
	 * message built by fireDataFoundEvent.
	 */
	public static final String DATA_EXTRACTION_STATUS = "DATA_EXTRACTION_STATUS";

	public static final char TSV_DELIMITER = '\t';

	/**
	 * Used by the four-argument constructor, which passes it with a null derivation time.
	 */
	private static final DerivationSelection DEFAULT_DERIVATION_SELECTION_TYPE = DerivationSelection.BEST_NOW;

	/**
	 * Carries both FILE_WRITTEN and DATA_EXTRACTION_STATUS events to the listeners registered
	 * through addListener.
	 */
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	/**
	 * Formats a chunk's start time into the suffix of each multi-file output name. Only the
	 * ConfigProperties constructor sets its time zone.
	 */
	private final DateFormat fileNameFormatter = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Built once per instance by createServiceFor; every data query in this class goes through it.
	 */
	private final InternalTimeseriesDataService timeseriesDataService;

	private final LoggingTimeZone timeZone;

	private boolean verbose = false;

	/**
	 * Passed to every file writer created here to choose how timestamps are rendered.
	 */
	private boolean timeUnixFormat;

	/**
	 * Fundamental variables used as filters; may be non-null yet empty, in which case
	 * fundamentalFiltered stays false.
	 */
	private VariableSet fundamentals;

	private TimescalingProperties timescaleProperties;

	/**
	 * Together with timeIntervalType, sets the length of one multi-file chunk: noOfIntervals times
	 * the interval's getTimeMs.
	 */
	private Integer noOfIntervals;

	private LoggingTimeInterval timeIntervalType;

	private boolean getLastDataWhenNone;

	/**
	 * Look-back range used when no data falls inside the window; only read while
	 * getLastDataWhenNone is true.
	 */
	private LoggingTimeInterval lastDataSearchInterval;

	private boolean multiFileOutput = false;

	private boolean timescaling = false;

	private boolean fundamentalFiltered = false;

	/**
	 * When on, a single value found before the window is shown at the window's start time instead
	 * of its own stamp.
	 */
	private boolean alignLastDataWithStartTime = false;

	private Variable drivingVariable = null;

	/**
	 * The three driving cache fields are always assigned together, so a non-null data-set cache
	 * implies both time caches are non-null.
	 */
	private Timestamp drivingStartTimeCache;

	private Timestamp drivingEndTimeCache;

	/**
	 * Holds the driving variable's data for the last window fetched, so repeated output for the
	 * same variable and window avoids a second query. It survives clearDrivingVariable, and the
	 * name check in the cache test handles a later change of driving variable.
	 */
	private TimeseriesDataSet drivingDataSetCache;

	private boolean drivingDataSet = false;

	/**
	 * A non-null map switches on value filtering in writeDataSet; variables missing from it get a
	 * null per-variable filter.
	 */
	private Map<Variable, Filter> variableValueFilterMap = null;

	/**
	 * Set by cancel and reset at the start of the time-window DS; only the multi-file loop reads
	 * it, between chunks.
	 */
	private boolean stop = false;

	/**
	 * Static, so a change through setCSVDelimiter applies to every instance.
	 */
	private static String CSVDelimiter = OutputFileFormat.CSV.getSeparator();

	/**
	 * Creates the data service with an explicit derivation selection and time; the file-name
	 * formatter keeps its default time zone here.
	 */
	public OutputAutomator(final LoggingTimeZone timeZone, final RequestInfo info, final MetaDataService metaDataService,
			final LHCFillDataService lhcFillService, final DerivationSelection derivationSelection,
			final Timestamp derivationTime) {
		this.timeZone = timeZone;
		this.timeseriesDataService = createServiceFor(derivationSelection, derivationTime, info, metaDataService,
				lhcFillService);
	}

	public OutputAutomator(final LoggingTimeZone timeZone, final RequestInfo info, final MetaDataService metaDataService,
			final LHCFillDataService lhcFillService) {
		this(timeZone, info, metaDataService, lhcFillService, DEFAULT_DERIVATION_SELECTION_TYPE, null);
	}

	/**
	 * Takes time zone, request identity, data-source preferences and correction settings from the
	 * config, and also aligns the file-name formatter with the configured time zone so chunk names
	 * match the output times.
	 */
	public OutputAutomator(ConfigProperties config, MetaDataService metaDataService, LHCFillDataService lhcFillService) {
		this.timeZone = config.getTimezone();
		this.fileNameFormatter.setTimeZone(timeZone.getTimeZone());
		RequestInfo info = new RequestInfo(config.getApplicationName(), config.getClientName(),
				config.getDatasourcePreferences());
		this.timeseriesDataService = createServiceFor(config.getCorrectionSelection(), config.getCorrectionTime(), info,
				metaDataService, lhcFillService);
	}

	/**
	 * Wires the metadata and fill services into the implementation before returning it, because
	 * the service needs both for its queries.
	 */
	private InternalTimeseriesDataService createServiceFor(
		final DerivationSelection selection,final Timestamp correctionTime,
		final RequestInfo info,final MetaDataService metaDataService,
		final LHCFillDataService lhcFillService) {

		InternalTimeseriesDataServiceImpl service = new InternalTimeseriesDataServiceImpl(selection, correctionTime,info);
		service.setMetaDataService(metaDataService);
		service.setFillService(lhcFillService);
		return service;
	}

	public void addListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	protected void removeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Only the last-data fields are reset; alignLastDataWithStartTime keeps its value but is read
	 * only while this mode is on.
	 */
	protected void disableGetLastDataWhenNone() {
		this.lastDataSearchInterval = null;
		this.getLastDataWhenNone = false;
	}

	/**
	 * Turns on the look-back mode, which writeDataSet checks after timescaling and the driving
	 * variable, so those two modes win when also set.
	 */
	public void enableGetLastDataWhenNone(LoggingTimeInterval lastDataSearchInterval,
			boolean alignLastDataWithStartTime) {
		this.lastDataSearchInterval = lastDataSearchInterval;
		this.getLastDataWhenNone = true;
		this.alignLastDataWithStartTime = alignLastDataWithStartTime;
	}

	/**
	 * Writes an already fetched matrix, one column block per variable name in the matrix, and
	 * returns the writer's result without firing FILE_WRITTEN; the caller decides what to
	 * announce.
	 */
	public boolean dataSet(final TimeseriesDataSetMatrix data, final String fileName, final OutputFileFormat output,
			final boolean stdout, boolean showMetaData) throws DataAccessException {
		TimeseriesDataFile file = new TimeseriesDataFile(timeZone, showMetaData, timescaleProperties,
				fundamentalFiltered, timeUnixFormat);

		Variable variable = null;
		String[] varNames = data.getVariablesName();
		for (int i = 0; i < varNames.length; i++) {
			variable = data.getVariable(varNames[i]);
			file.addVariableData(variable, data.getTimeSeriesDataSet(varNames[i]));
		}

		return file.write(fileName, output, stdout);
	}

	/**
	 * Adds the statistics in index order, applies the column-visibility list, writes, then fires
	 * FILE_WRITTEN regardless of the writer's outcome.
	 */
	public void writeStatistics(final VariableStatisticsSet data, final String fileName,
			final OutputFileFormat output, final boolean stdout, ArrayList<Boolean> displayedColumns)
			throws DataAccessException {
		StatisticsFile file = new StatisticsFile(timeZone);
		for (int i = 0; i < data.size(); i++)
			file.addStatistics(data.getVariableStatistics(i));
		file.addColumnDisplay(displayedColumns);
		file.write(fileName, output, stdout);
		pcs.firePropertyChange(OutputAutomator.FILE_WRITTEN, null, fileName);
	}

	/**
	 * Same as writeStatistics but writes an Excel sheet under the given name; the output and
	 * stdout arguments do not reach the Excel writer.
	 */
	public void writeStatisticsExcel(final VariableStatisticsSet data, final String fileName, String sheetName,
			final OutputFileFormat output, final boolean stdout, ArrayList<Boolean> displayedColumns)
			throws DataAccessException {
		StatisticsFile file = new StatisticsFile(timeZone);
		for (int i = 0; i < data.size(); i++)
			file.addStatistics(data.getVariableStatistics(i));
		file.addColumnDisplay(displayedColumns);
		file.writeExcel(fileName, sheetName);
		pcs.firePropertyChange(OutputAutomator.FILE_WRITTEN, null, fileName);
	}

	/**
	 * Writes the rows of a Swing table of fundamentals through FundamentalFile, then announces the
	 * file unconditionally.
	 */
	public void writeFundamental(final String fileName, final JTable table, final String type,
			final OutputFileFormat output, final boolean stdout) throws DataAccessException {

		FundamentalFile file = new FundamentalFile(table, type, timeZone);
		file.write(fileName, output, stdout);
		pcs.firePropertyChange(OutputAutomator.FILE_WRITTEN, null, fileName);
	}

	public void writeFundamentalExcel(final String fileName, final JTable table, final String type, String sheetName,
			final OutputFileFormat output, final boolean stdout) throws DataAccessException {

		FundamentalFile file = new FundamentalFile(table, type, timeZone);
		file.writeExcel(fileName, sheetName);
		pcs.firePropertyChange(OutputAutomator.FILE_WRITTEN, null, fileName);
	}

	/**
	 * Resolves a window from a fill and then writes it in one piece through writeDataSet. This
	 * skips the multi-file split, the stop reset and the verbose output line of the other DS
	 * overload. With no beam mode the fill's own start or end is used. For a beam mode the code
	 * selects one occurrence and takes its start time for the window start and its end time for
	 * the window end.
	 */
	public void DS(final VariableSet variables, final LHCFill fill, BeamModeValue beamModeValue1,
			String beamModeOccurence1, BeamModeValue beamModeValue2, String beamModeOccurence2,
			Boolean groupByTimestamp, final String fileName, final OutputFileFormat output, final Boolean stdout,
			final Boolean showMetaData) throws DataAccessException, CommandLineException {

		Timestamp startTime = null, endTime = null;

		// Window start: a null first beam mode means the whole fill from its start.
		if (beamModeValue1 == null) {
			startTime = fill.getStartTime();
		} else {
			BeamModeSet beamModes = fill.getBeamModes(beamModeValue1);
			// A requested beam mode absent from the fill aborts with an error naming the mode and
			// fill number.
			if (beamModes.size() == 0)
				throw new CommandLineException(CommandMethod.DS, "There is no " + beamModeValue1 + " for fill number "
						+ fill.getFillNumber(), false);
			if (beamModes.size() > 1) { // multiple occurences
				Iterator<BeamMode> bmIt = null;
				BeamMode beamMode = null;
				// When the mode occurs several times, the caller must choose which occurrence; an
				// empty string is rejected before any parsing.
				if (beamModeOccurence1.equals(""))
					throw new CommandLineException(CommandMethod.DS,
							"The occurence must be specified for Beam Mode 1 because it appears " + beamModes.size()
									+ " times", true);
				// "L" or "LAST", compared case-insensitively, selects the final occurrence by
				// walking the iterator to its end.
				if (beamModeOccurence1.toUpperCase().equals("L") || beamModeOccurence1.toUpperCase().equals("LAST")) {
					bmIt = beamModes.iterator();
					while (bmIt.hasNext()) {
						beamMode = bmIt.next();
					}
				} else {
					// Occurrences are 1-based: "2" selects getBeamMode(1). Zero, negatives and
					// text other than L are rejected, and "4" with three occurrences fails with a
					// message giving the real count.
					int bmi = 0;
					try {
						bmi = Integer.parseInt(beamModeOccurence1);
					} catch (NumberFormatException e) {
						throw new CommandLineException(CommandMethod.DS, "The occurence must be within {1,2,3..,L} ",
								true);
					}
					if (bmi <= 0)
						throw new CommandLineException(CommandMethod.DS, "The occurence must be within {1,2,3..,L} ",
								true);
					if (bmi > beamModes.size())
						throw new CommandLineException(CommandMethod.DS, "Occurence " + beamModeOccurence1
								+ " does not exist. There is only " + beamModes.size() + " occurences", false);
					beamMode = beamModes.getBeamMode(bmi - 1);
				}
				// Falls back to the fill's start if no beam mode was selected.
				if (beamMode != null)
					startTime = beamMode.getStartTime();
				else
					startTime = fill.getStartTime();
			}
			// A single occurrence needs no occurrence argument; its start is used directly.
			if (beamModes.size()==1) {
				BeamMode beamMode = beamModes.iterator().next();
				startTime = beamMode.getStartTime();
			}
		}
		// Window end: mirrors the start logic but takes the chosen occurrence's end time, or the
		// fill's end when no second beam mode is given.
		if (beamModeValue2 == null) {
			endTime = fill.getEndTime();
		} else {
			BeamModeSet beamModes = fill.getBeamModes(beamModeValue2);
			if (beamModes.size() == 0)
				throw new CommandLineException(CommandMethod.DS, "There is no " + beamModeValue2 + " for fill number "
						+ fill.getFillNumber(), false);
			if (beamModes.size() > 1) { // multiple occurences
				Iterator<BeamMode> bmIt = null;
				BeamMode beamMode = null;
				if (beamModeOccurence2.equals(""))
					throw new CommandLineException(CommandMethod.DS,
							"The occurence must be specified for Beam Mode 2 because it appears " + beamModes.size()
									+ " times", true);
				if (beamModeOccurence2.toUpperCase().equals("L") || beamModeOccurence2.toUpperCase().equals("LAST")) {
					bmIt = beamModes.iterator();
					while (bmIt.hasNext()) {
						beamMode = bmIt.next();
					}
				} else {
					int bmi = 0;
					try {
						bmi = Integer.parseInt(beamModeOccurence2);
					} catch (NumberFormatException e) {
						throw new CommandLineException(CommandMethod.DS, "The occurence must be within {1,2,3..,L} ",
								true);
					}
					if (bmi <= 0)
						throw new CommandLineException(CommandMethod.DS, "The occurence must be within {1,2,3..,L} ",
								true);
					if (bmi > beamModes.size())
						throw new CommandLineException(CommandMethod.DS, "Occurence " + beamModeOccurence2
								+ " does not exist. There is only " + beamModes.size() + " occurences", false);
					beamMode = beamModes.getBeamMode(bmi - 1);
				}
				if (beamMode != null)
					endTime = beamMode.getEndTime();
				else
					endTime = fill.getEndTime();
			}
			if (beamModes.size()==1) {
				BeamMode beamMode = beamModes.iterator().next();
				endTime = beamMode.getEndTime();
			}
		}
		if (verbose)
			System.out.println("Time Window: " + DateUtils.formatTimestamp(startTime, timeZone) + " -> "
					+ DateUtils.formatTimestamp(endTime, timeZone));
		// A null end means the fill or beam mode has no end time yet, so the window runs up to one
		// second before now.
		if (endTime == null)
			writeDataSet(variables, startTime, new Timestamp(System.currentTimeMillis() - 1000L), groupByTimestamp,
					fileName, output, stdout, showMetaData.booleanValue());
		else
			writeDataSet(variables, startTime, endTime, groupByTimestamp, fileName, output, stdout,
					showMetaData.booleanValue());
	}

	/**
	 * Writes one window, or, with multi-file options on, cuts it into consecutive chunks and
	 * writes each chunk to its own file. Resetting stop here means a cancel issued before this
	 * call does not affect it.
	 */
	public void DS(final VariableSet variables, final Timestamp startTime, final Timestamp endTime,
			final Boolean groupByTimestamp, final String fileName, final OutputFileFormat output, final Boolean stdout,
			final Boolean showMetaData) throws DataAccessException {
		stop = false;
		if (multiFileOutput) {
			// A copy is needed because st is advanced in place with setTime on each pass, and this
			// keeps the caller's startTime untouched.
			Timestamp st = new Timestamp(startTime.getTime());
			Timestamp et = null;
			String fn = null;
			do {
				// Each chunk ends one millisecond before the next begins. With 2 intervals of
				// 3600000 ms from a start at 00:00:00.000, the end is 01:59:59.999 and the next
				// chunk starts at 02:00:00.000.
				et = new Timestamp(st.getTime() + noOfIntervals * timeIntervalType.getTimeMs() - 1L);
				// Clamps the last chunk to the requested end. It also snaps to endTime when the
				// computed end lands exactly one millisecond short, so the final millisecond is
				// not lost.
				if (et.after(endTime) || et.getTime() == endTime.getTime() - 1L)
					et = endTime;
				// Strips the format's extension from the end of the name, case-insensitively and
				// quoted as a literal, then appends "_", the chunk start as yyyyMMddHHmmss, the
				// zone symbol and the extension again. With a null output, fn stays null for every
				// chunk.
				if (output != null)
					fn = fileName.replaceAll("(?i)" + Pattern.quote(output.getExtension()) + "$", "") + "_"
							+ fileNameFormatter.format(st) + timeZone.getSymbol() + output.getExtension();
				printInfoOutput(fn, output, stdout);
				this.writeDataSet(variables, st, et, groupByTimestamp, fn, output, stdout, showMetaData);
				// Moves to the millisecond after the chunk just written. The loop ends once a
				// chunk reaches endTime or cancel has been called.
				st.setTime(et.getTime() + 1L);
			} while (et.before(endTime) && !stop);
		} else {
			printInfoOutput(fileName, output, stdout);
			this.writeDataSet(variables, startTime, endTime, groupByTimestamp, fileName, output, stdout, showMetaData);
		}
	}

	/**
	 * Writes the fill's own data rather than logged values; the event fires only when the writer
	 * reports that it wrote something.
	 */
	public void FD(final LHCFill lhcFill, final String fileNameFullPath, final OutputFileFormat fileFormat,
			final Boolean stdout, final Boolean showMetaData) throws DataAccessException, CommandLineException {
		if (lhcFill == null)
			throw new CommandLineException(CommandMethod.FD, "The fill is not set properly", true);

		printInfoOutput(fileNameFullPath, fileFormat, stdout);
		FillDataFile file = new FillDataFile(timeZone);
		file.setFill(lhcFill);
		if (file.write(fileNameFullPath, fileFormat, stdout.booleanValue()))
			pcs.firePropertyChange(OutputAutomator.FILE_WRITTEN, null, fileNameFullPath);
	}

	/**
	 * Fetches the single most recent value per variable. Whether a timestamp and a look-back
	 * interval were given selects one of four service queries: before now or before time, within
	 * the default interval or within dI.
	 */
	public void LD(final VariableSet variables, final Timestamp time, final LoggingTimeInterval dI,
			final String fileName, final OutputFileFormat output, final Boolean stdout, final Boolean showMetaData)
			throws DataAccessException {
		printInfoOutput(fileName, output, stdout);
		TimeseriesDataFile file = new TimeseriesDataFile(timeZone, showMetaData.booleanValue(), null, false,
				timeUnixFormat);

		// Each variable gets its own one-entry data set named after it, so the file and the
		// console print keep variables apart.
		for (Variable variable : variables) {
			TimeseriesDataSetImpl dataSet = new TimeseriesDataSetImpl();
			dataSet.setVariableName(variable.getVariableName());
			if (time == null && dI == null)
				dataSet.addTimeSeriesData(timeseriesDataService.getLastDataPriorToNowWithinDefaultInterval(variable));
			if (time != null && dI == null)
				dataSet.addTimeSeriesData(timeseriesDataService.getLastDataPriorToTimestampWithinDefaultInterval(
						variable, time));
			if (time == null && dI != null)
				dataSet.addTimeSeriesData(timeseriesDataService.getLastDataPriorToNowWithinUserInterval(variable, dI));
			if (time != null && dI != null)
				dataSet.addTimeSeriesData(timeseriesDataService.getLastDataPriorToTimestampWithinUserInterval(variable,
						time, dI));
			// With no output format the data is only printed, never added to the file.
			if (output != null)
				file.addVariableData(variable, dataSet);
			// Console printing happens when there is no file format or stdout is requested. A set
			// whose only entry is null counts as empty and prints the "no values" line.
			if (output == null || stdout) {
				boolean hasValues = false;
				for (TimeseriesData ds : dataSet) {
					if (ds != null) {
						hasValues = true;
						break;
					}
				}
				if (hasValues)
					dataSet.print(timeZone);
				else
					System.out.println("There were no values found in specified range");
			}
		}
		// The file is still asked to write even when output is null; FILE_WRITTEN depends on its
		// return value.
		boolean wroteData = file.write(fileName, output, stdout);
		if (wroteData)
			pcs.firePropertyChange(OutputAutomator.FILE_WRITTEN, null, fileName);
	}

	/**
	 * Chooses exactly one retrieval strategy in fixed priority: timescaling, then driving
	 * variable, then last-data-when-none, then value filters, then plain or fundamental-filtered.
	 * For example, with both timescaling and a driving variable set, the driving variable is
	 * ignored.
	 */
	private void writeDataSet(final VariableSet variables, final Timestamp startTime, final Timestamp endTime,
			final boolean groupByTimestamp, final String fileName, final OutputFileFormat output,
			final boolean stdout, final boolean showMetaData) throws DataAccessException {
		boolean wroteData = false;
		if (isTimescaling()) {
			if (groupByTimestamp)
				wroteData = this.dataSetTimescaledGroupedByTimestamp(variables, startTime, endTime, fileName, output,
						stdout, showMetaData);
			else
				wroteData = this.dataSetTimescaled(variables, startTime, endTime, fileName, output, stdout,
						showMetaData);
		} else if (isDrivingDataSet()) {

			// The driving-variable path has no fundamental filtering, so that combination is
			// refused with error code 10 before any query.
			if (fundamentalFiltered)
				throw new DataAccessException(
						10,
						"Current Functionality does not allow to filter fundamentals when using a driving data set. Action: Remove fundamentals filtering or cancel data alignment to driving variable");

			if (groupByTimestamp)
				wroteData = this.dataSetDrivingGroupedByTimestamp(variables, startTime, endTime, fileName, output,
						stdout, showMetaData);
			else
				wroteData = this.dataSetDriving(variables, startTime, endTime, fileName, output, stdout, showMetaData);
		} else if (isGetLastDataWhenNone()) {
			if (groupByTimestamp)
				wroteData = this.dataSetLastWhenNoneGroupByTimestamp(variables, startTime, endTime, fileName, output,
						stdout, showMetaData);
			else
				wroteData = this.dataSetLastWhenNone(variables, startTime, endTime, fileName, output, stdout,
						showMetaData);
		} else if (isValueFiltered()) {

			// The grouped variant passes fundamentals only when fundamental filtering is on; the
			// ungrouped variant passes the field as it stands.
			if (groupByTimestamp)
				wroteData = this.dataSetValueFilteredGroupByTimestamp(variables, startTime, endTime, fileName, output,
						stdout, showMetaData, fundamentalFiltered ? fundamentals : null);
			else
				wroteData = this.dataSetValueFiltered(variables, startTime, endTime, fileName, output, stdout,
						showMetaData, fundamentals);

		} else // simple dataset or filtered by fundamentals
		{
			// This branch covers both the unfiltered and the fundamental-filtered case, because
			// both helpers hand the fundamentals field to the service.
			if (groupByTimestamp)
				wroteData = this.dataSetGroupByTimestamp(variables, startTime, endTime, fileName, output, stdout,
						showMetaData);
			else
				// not grouped
				wroteData = this.dataSet(variables, startTime, endTime, fileName, output, stdout, showMetaData);

		}
		// A single FILE_WRITTEN per window, and only when the chosen helper's writer reports that
		// it wrote.
		if (wroteData)
			pcs.firePropertyChange(OutputAutomator.FILE_WRITTEN, null, fileName);
	}

	/**
	 * Fetches all variables in one query, resampled to fixed intervals, as one multi-column set
	 * with rows keyed by timestamp. The fundamentals are turned into a filter only when
	 * fundamental filtering is on.
	 */
	private boolean dataSetTimescaledGroupedByTimestamp(final VariableSet variables, final Timestamp startTime,
			final Timestamp endTime, final String fileName, final OutputFileFormat output, final boolean stdout,
			final boolean showMetaData) {
		MultiColumnDataFile file = new MultiColumnDataFile(timeZone, showMetaData, timescaleProperties,
				fundamentalFiltered, timeUnixFormat);
		MultiColumnTimeseriesDataSet dataSet = null;

		if (!fundamentalFiltered)
			dataSet = timeseriesDataService.getMultiColumnDataInFixedIntervals(variables, startTime, endTime,
					timescaleProperties);
		else
			dataSet = timeseriesDataService.getMultiColumnDataInFixedIntervalsFiltered(
					variables,
					startTime,
					endTime,
					timescaleProperties,
					FundamentalToFilterConverter.buildFilterFromFundamentals(this
							.getFundamentalFilters()));

		this.fireDataFoundEvent(variables, startTime, endTime, file, dataSet);
		file.setVariablesData(variables, dataSet);
		return file.write(fileName, output, stdout);
	}

	/**
	 * Per-variable counterpart of the grouped timescaled query: one resampled set per variable,
	 * each announced before it is added to the file.
	 */
	private boolean dataSetTimescaled(final VariableSet variables, final Timestamp startTime, final Timestamp endTime,
			final String fileName, final OutputFileFormat output, final boolean stdout, final boolean showMetaData)
			throws DataAccessException {
		TimeseriesDataFile file = new TimeseriesDataFile(timeZone, showMetaData, timescaleProperties,
				fundamentalFiltered, timeUnixFormat);
		TimeseriesDataSet dataSet = null;
		for (Variable variable : variables) {

			if (!fundamentalFiltered)
				dataSet = timeseriesDataService.getDataInFixedIntervals(variable, startTime, endTime, timescaleProperties);
			else
				dataSet = timeseriesDataService.getDataInFixedIntervalsFiltered(
						variable,
						startTime,
						endTime,
						timescaleProperties,
						FundamentalToFilterConverter.buildFilterFromFundamentals(this
								.getFundamentalFilters()));

			this.fireDataFoundEvent(startTime, endTime, file, dataSet, variable);

			file.addVariableData(variable, dataSet);
		}

		return file.write(fileName, output, stdout);
	}

	/**
	 * Aligns every variable to the timestamps of the driving variable's data in the window. That
	 * data is fetched again only when the cached set belongs to another variable or to a different
	 * start or end.
	 */
	private boolean dataSetDrivingGroupedByTimestamp(final VariableSet variables, final Timestamp startTime,
			final Timestamp endTime, final String fileName, final OutputFileFormat output, final boolean stdout,
			final boolean showMetaData) throws DataAccessException {
		MultiColumnDataFile file = new MultiColumnDataFile(timeZone, showMetaData, timescaleProperties,
				fundamentalFiltered, timeUnixFormat);
		MultiColumnTimeseriesDataSet dataSet = null;

		// as we want to output for different start and endtime (but the same
		// variable !!), we want to cache the retrieved data
		if (drivingDataSetCache == null
				|| !drivingDataSetCache.getVariableName().equals(drivingVariable.getVariableName())
				|| !drivingStartTimeCache.equals(startTime) || !drivingEndTimeCache.equals(endTime)) {
			// Start, end and data set are refreshed together so the cache key always matches the
			// cached data.
			this.drivingStartTimeCache = startTime;
			this.drivingEndTimeCache = endTime;
			this.drivingDataSetCache = timeseriesDataService.getDataInTimeWindow(drivingVariable, startTime, endTime);
		}

		// The service aligns the other variables to the cached driving timestamps, so the driving
		// variable's own samples define the rows.
		dataSet = timeseriesDataService.getMultiColumnDataAlignedToTimestamps(variables, drivingDataSetCache);

		this.fireDataFoundEvent(variables, startTime, endTime, file, dataSet);
		file.setVariablesData(variables, dataSet);
		return file.write(fileName, output, stdout);
	}

	/**
	 * The cache test sits inside the loop, but after the first variable refreshes it the later
	 * variables find it current and reuse it.
	 */
	private boolean dataSetDriving(final VariableSet variables, final Timestamp startTime, final Timestamp endTime,
			final String fileName, final OutputFileFormat output, final boolean stdout, final boolean showMetaData)
			throws DataAccessException {
		TimeseriesDataFile file = new TimeseriesDataFile(timeZone, showMetaData, timescaleProperties,
				fundamentalFiltered, timeUnixFormat);
		TimeseriesDataSet dataSet = null;
		for (Variable variable : variables) {
			// as we want to output for different start and endtime (but the
			// same variable !!), we want to cache the retrieved data
			if (drivingDataSetCache == null
					|| !drivingDataSetCache.getVariableName().equals(drivingVariable.getVariableName())
					|| !drivingStartTimeCache.equals(startTime) || !drivingEndTimeCache.equals(endTime)) {
				this.drivingStartTimeCache = startTime;
				this.drivingEndTimeCache = endTime;
				this.drivingDataSetCache = timeseriesDataService
						.getDataInTimeWindow(drivingVariable, startTime, endTime);
			}

			// The driving variable is written from the cached set itself, matched by name; the
			// others are aligned to its timestamps.
			if (drivingVariable.getVariableName().equals(variable.getVariableName()))
				dataSet = drivingDataSetCache;
			else
				dataSet = timeseriesDataService.getDataAlignedToTimestamps(variable, drivingDataSetCache);

			this.fireDataFoundEvent(startTime, endTime, file, dataSet, variable);

			file.addVariableData(variable, dataSet);
		}

		return file.write(fileName, output, stdout);
	}

	/**
	 * Lets the service fall back, per variable, to the last value before the window within
	 * lastDataSearchInterval when the window holds none. Alignment to the start time is passed to
	 * the service here rather than done locally.
	 */
	private boolean dataSetLastWhenNoneGroupByTimestamp(final VariableSet variables, final Timestamp startTime,
			final Timestamp endTime, final String fileName, final OutputFileFormat output, final boolean stdout,
			final boolean showMetaData) throws DataAccessException {

		MultiColumnDataFile file = new MultiColumnDataFile(timeZone, showMetaData, null, false, timeUnixFormat);
		MultiColumnTimeseriesDataSet dataSet = null;

		// The fundamental-filtered query gets the same look-back and alignment arguments plus the
		// converted fundamentals filter.
		if (!fundamentalFiltered)
			dataSet = timeseriesDataService.getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(
					variables, startTime, endTime, lastDataSearchInterval, alignLastDataWithStartTime);
		else
			dataSet = timeseriesDataService
					.getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFiltered(
							variables,
							startTime,
							endTime,
							lastDataSearchInterval,
							alignLastDataWithStartTime,
							FundamentalToFilterConverter.buildFilterFromFundamentals(this.getFundamentalFilters()));

		this.fireDataFoundEvent(variables, startTime, endTime, file, dataSet);

		file.setVariablesData(variables, dataSet);
		return file.write(fileName, output, stdout);
	}

	/**
	 * Per-variable look-back query. Unlike the grouped variant, alignment to the window start is
	 * applied here after the fetch.
	 */
	private boolean dataSetLastWhenNone(final VariableSet variables, final Timestamp startTime, final Timestamp endTime,
			final String fileName, final OutputFileFormat output, final boolean stdout, final boolean showMetaData)
			throws DataAccessException {

		TimeseriesDataFile file = new TimeseriesDataFile(timeZone, showMetaData, timescaleProperties,
				fundamentalFiltered, timeUnixFormat);
		TimeseriesDataSet dataSet = null;
		for (Variable variable : variables) {
			if (!fundamentalFiltered)
				dataSet = timeseriesDataService.getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(variable,
						startTime, endTime, lastDataSearchInterval);
			else
				dataSet = timeseriesDataService
						.getDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFiltered(
								variable,
								startTime,
								endTime,
								lastDataSearchInterval,
								FundamentalToFilterConverter.buildFilterFromFundamentals(this
										.getFundamentalFilters()));

			// Only a lone result can be a fallback value, so alignment is applied just when the
			// set has exactly one entry.
			if (alignLastDataWithStartTime)
				if (dataSet.size() == 1) {
					// align a single value found before the window to its start
					Timestamp stamp = dataSet.getTimeSeriesData(0).getStamp();
					// Moves the stamp forward in place inside the returned set. For a window
					// starting at 10:00 and a fallback value at 09:45, the value is shown at
					// 10:00. A lone value already inside the window keeps its stamp.
					if (stamp.before(startTime))
						stamp.setTime(startTime.getTime());
				}
			this.fireDataFoundEvent(startTime, endTime, file, dataSet, variable);

			file.addVariableData(variable, dataSet);
		}

		return file.write(fileName, output, stdout);
	}

	/**
	 * Value filters apply per variable through the map; with funds non-null the service also
	 * applies fundamental filtering in the same query.
	 */
	private boolean dataSetValueFilteredGroupByTimestamp(final VariableSet variables, final Timestamp startTime,
			final Timestamp endTime, final String fileName, final OutputFileFormat output, final boolean stdout,
			final boolean showMetaData, final VariableSet funds) {
		MultiColumnDataFile file = new MultiColumnDataFile(timeZone, showMetaData, null, false, timeUnixFormat);
		MultiColumnTimeseriesDataSet dataSet = null;
		if (funds != null)
			dataSet = timeseriesDataService.getMultiColumnDataInTimeWindowFilteredByFundamentalsAndValues(variables,
					startTime, endTime, variableValueFilterMap, funds);
		else
			dataSet = timeseriesDataService.getMultiColumnDataFiltered(variables, startTime, endTime,
					variableValueFilterMap);
		this.fireDataFoundEvent(variables, startTime, endTime, file, dataSet);
		file.setVariablesData(variables, dataSet);
		return file.write(fileName, output, stdout);
	}

	/**
	 * Default grouped path: one multi-column query over the window, filtered by whatever the
	 * fundamentals field holds.
	 */
	private boolean dataSetGroupByTimestamp(final VariableSet variables, final Timestamp startTime,
			final Timestamp endTime, final String fileName, final OutputFileFormat output, final boolean stdout,
			final boolean showMetaData) {

		MultiColumnDataFile file = new MultiColumnDataFile(timeZone, showMetaData, null, false, timeUnixFormat);

		MultiColumnTimeseriesDataSet dataSet = timeseriesDataService.getMultiColumnDataInTimeWindowFiltered(variables,
				startTime, endTime,
				FundamentalToFilterConverter.buildFilterFromFundamentals(this.fundamentals));
		this.fireDataFoundEvent(variables, startTime, endTime, file, dataSet);
		file.setVariablesData(variables, dataSet);
		return file.write(fileName, output, stdout);
	}

	/**
	 * Default ungrouped path: one query per variable over the window, passing the fundamentals
	 * field to the service as is.
	 */
	private boolean dataSet(final VariableSet variables, final Timestamp startTime, final Timestamp endTime,
			final String fileName, final OutputFileFormat output, final boolean stdout, final boolean showMetaData) {
		TimeseriesDataFile file = new TimeseriesDataFile(timeZone, showMetaData, null, false, timeUnixFormat);
		for (Variable variable : variables) {
			TimeseriesDataSet dataSet = timeseriesDataService.getDataInTimeWindowFilteredByFundamentals(variable,
					startTime, endTime, getFundamentalFilters());

			this.fireDataFoundEvent(startTime, endTime, file, dataSet, variable);

			file.addVariableData(variable, dataSet);
		}
		return file.write(fileName, output, stdout);
	}

	/**
	 * The writer is created with fundamentalFiltered true whatever funds holds, so its description
	 * reflects the filtering path.
	 */
	private boolean dataSetValueFiltered(final VariableSet variables, final Timestamp startTime,
			final Timestamp endTime, final String fileName, final OutputFileFormat output, final boolean stdout,
			final boolean showMetaData, final VariableSet funds) {
		TimeseriesDataFile file = new TimeseriesDataFile(timeZone, showMetaData, null, true, timeUnixFormat);
		for (Variable variable : variables) {
			// Combines the variable's own value filter from the map, null when it has none, with
			// the fundamentals into the single filter sent to the service.
			Filter filter = FundamentalToFilterConverter.mergeFundamentalsWithValueFilters(
					variableValueFilterMap.get(variable), funds);
			TimeseriesDataSet dataSet = timeseriesDataService.getDataInTimeWindowFiltered(variable, startTime, endTime,
					filter);
			this.fireDataFoundEvent(startTime, endTime, file, dataSet, variable);
			file.addVariableData(variable, dataSet);
		}
		return file.write(fileName, output, stdout);
	}

	/**
	 * Clears both the set and its flag so later extractions run without fundamental filtering.
	 */
	protected void clearFundamentalFilters() {
		this.fundamentals = null;
		this.fundamentalFiltered = false;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/**
	 * Turns off chunked output; DS then writes the whole window to the given file name.
	 */
	public void clearMultiFileOptions() {
		noOfIntervals = null;
		timeIntervalType = null;
		multiFileOutput = false;
	}

	protected void clearTimescalingOptions() {
		this.timescaleProperties = null;
		this.timescaling = false;
	}

	/**
	 * Only the variable and its mode flag are reset; the cached driving data stays and is
	 * refetched when a different variable is set.
	 */
	protected void clearDrivingVariable() {
		this.drivingVariable = null;
		this.drivingDataSet = false;
	}

	/**
	 * Takes effect only in the multi-file loop of DS, which stops after the chunk being written
	 * finishes; a single-window extraction is not interrupted.
	 */
	public void cancel() {
		stop = true;
	}

	/**
	 * Reports the count of one variable's values, or 0 for a null set, with the writer's extra
	 * description and the window in the configured zone.
	 */
	private void fireDataFoundEvent(final Timestamp startTime, final Timestamp endTime,
			final TimeseriesDataFile file,
			final TimeseriesDataSet dataSet, Variable variable) {
		pcs.firePropertyChange(DATA_EXTRACTION_STATUS, null, "Found " + (dataSet != null ? dataSet.size() : 0)
				+ " values (for " + variable.getVariableName() + ") " + file.getAdditionalDescription() + " in range "
				+ DateUtils.formatTimestamp(startTime, timeZone) + timeZone + " to "
				+ DateUtils.formatTimestamp(endTime, timeZone) + timeZone);
	}

	/**
	 * Multi-column counterpart: reports the set's size and how many variables were requested
	 * instead of a variable name.
	 */
	private void fireDataFoundEvent(final VariableSet variables, final Timestamp startTime, final Timestamp endTime,
			final MultiColumnDataFile file, final MultiColumnTimeseriesDataSet dataSet) {
		pcs.firePropertyChange(DATA_EXTRACTION_STATUS, null, "Found " + (dataSet != null ? dataSet.size() : 0)
				+ " values (for " + variables.size() + " variables) " + file.getAdditionalDescription() + " in range "
				+ DateUtils.formatTimestamp(startTime, timeZone) + timeZone + " to "
				+ DateUtils.formatTimestamp(endTime, timeZone) + timeZone);
	}

	/**
	 * Prints only in verbose mode: the file when both a file name and a format are given, else STDOUT.
	 */
	private void printInfoOutput(final String fileNameFullPath, final OutputFileFormat fileFormat, boolean stdout) {
		// Both a path and a format are needed for the file line; stdout then adds ", STDOUT".
		if (fileNameFullPath != null && fileFormat != null) {
			if (verbose)
				System.out.println("\nResult output: File:" + fileNameFullPath + (stdout ? ", STDOUT\n" : "\n"));
		} else if (verbose)
			System.out.println("\nResult output: STDOUT\n");
	}

	private boolean isGetLastDataWhenNone() {
		return this.getLastDataWhenNone;
	}

	private boolean isTimescaling() {
		return this.timescaling;
	}

	private boolean isDrivingDataSet() {
		return this.drivingDataSet;
	}

	/**
	 * Value filtering is on whenever a map has been set, even an empty one; there is no separate
	 * flag.
	 */
	private boolean isValueFiltered() {
		return variableValueFilterMap != null;
	}

	private VariableSet getFundamentalFilters() {
		return this.fundamentals;
	}

	/**
	 * Turns driving mode on whatever the argument; writeDataSet still checks timescaling first.
	 */
	public void setDrivingVariable(final Variable drivingVariable) {
		this.drivingVariable = drivingVariable;
		this.drivingDataSet = true;
	}

	/**
	 * Filtering counts as on only for a non-empty set; an empty set is stored but disables the
	 * flag.
	 */
	public void setFundamentalFilters(final VariableSet fundamentals) {
		this.fundamentals = fundamentals;
		this.fundamentalFiltered = (fundamentals != null && fundamentals.size() > 0);
	}

	/**
	 * Chunked output is on only when an interval type is given and the count is positive; a count
	 * of 0 keeps single-file output.
	 */
	public void setMultiFileOptions(final Integer noOfIntervals, final LoggingTimeInterval timeIntervalType) {
		this.noOfIntervals = noOfIntervals;
		this.timeIntervalType = timeIntervalType;
		this.multiFileOutput = (timeIntervalType != null && noOfIntervals > 0);
	}

	/**
	 * A non-null value enables timescaling, which takes priority over every other mode in
	 * writeDataSet.
	 */
	public void setTimescalingProperties(final TimescalingProperties timescaleProperties) {
		this.timescaleProperties = timescaleProperties;
		this.timescaling = (timescaleProperties != null);
	}

	public void setTimeUnixFormat(boolean value) {
		this.timeUnixFormat = value;
	}

	public void setVariableValueFilterMap(Map<Variable, Filter> variableValueFilterMap) {
		this.variableValueFilterMap = variableValueFilterMap;
	}

	/**
	 * Replaces the shared delimiter for all instances at once.
	 */
	public static void setCSVDelimiter(String delimiter) {
		CSVDelimiter = delimiter;
	}

	public static String getCSVDelimiter() {
		return CSVDelimiter;
	}

}
