/*
 * Keeps one data set per variable in insertion order and writes them as blocks separated by an
 * empty row. The static helpers for the reduction text, metadata rows, time header and point
 * values are shared with the grouped-by-time file. A point's several values are joined into one
 * cell string, which DataFile later splits into separate cells.
 */
package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of several variables one after the other: for each a header with the variable name (and
 * its metadata when asked), then one line per point with its time and value(s).
 */
public class TimeseriesDataFile extends DataFile {

	private final boolean showMetaData;

	private final TimescalingProperties timescaling;

	private final boolean fundamentalFiltered;

	private final boolean timeUnixFormat;

	/**
	 * Adding the same variable again replaces its data set but keeps the variable's first
	 * position.
	 */
	private final Map<Variable, TimeseriesDataSet> data = new LinkedHashMap<Variable, TimeseriesDataSet>();

	public TimeseriesDataFile(LoggingTimeZone timeZone, boolean showMetaData, TimescalingProperties timescaling,
			boolean fundamentalFiltered, boolean timeUnixFormat) {
		super(timeZone);
		this.showMetaData = showMetaData;
		this.timescaling = timescaling;
		this.fundamentalFiltered = fundamentalFiltered;
		this.timeUnixFormat = timeUnixFormat;
	}

	public void addVariableData(Variable variable, TimeseriesDataSet dataSet) {
		data.put(variable, dataSet);
	}

	/**
	 * Tells how the data was reduced: timescaled and/or filtered by fundamentals; empty otherwise.
	 */
	public String getAdditionalDescription() {
		return describe(timescaling, fundamentalFiltered);
	}

	/**
	 * With timescaling of count 5 plus filtering, the result reads "timescaled <algorithm> every 5
	 * <interval>, filtered by fundamentals". With neither, it is empty.
	 */
	static String describe(TimescalingProperties timescaling, boolean fundamentalFiltered) {
		String description = "";
		if (timescaling != null)
			description = "timescaled " + timescaling.getScaleAlgorithm() + " every " + timescaling.getCount() + " "
					+ timescaling.getInterval();
		if (fundamentalFiltered)
			description += (description.isEmpty() ? "" : ", ") + "filtered by fundamentals";
		return description;
	}

	static List<List<String>> metaDataRows(Variable variable, String additionalDescription) {
		List<List<String>> rows = new ArrayList<List<String>>();
		// Each line of the metadata text becomes a row of one cell.
		for (String line : variable.getMetaDataInfo().split("\n"))
			rows.add(row(line));
		if (!additionalDescription.isEmpty())
			rows.add(row("Data: " + additionalDescription));
		return rows;
	}

	static String timeHeader(LoggingTimeZone timeZone, boolean timeUnixFormat) {
		return timeUnixFormat ? "Timestamp (UNIX ms)" : "Timestamp (" + timeZone.getSymbol() + ")";
	}

	static String values(TimeseriesData point) {
		StringBuilder sb = new StringBuilder();
		// The separator keeps a multi-valued point in one cell here; DataFile splits it into
		// separate cells when writing.
		point.appendDelimitedValues(sb, VALUE_SEPARATOR);
		return sb.toString();
	}

	@Override
	protected List<List<String>> rows() {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (Map.Entry<Variable, TimeseriesDataSet> entry : data.entrySet()) {
			// The empty row goes only between blocks, never before the first one.
			if (!rows.isEmpty())
				rows.add(row());
			rows.add(row("VARIABLE: " + entry.getKey().getVariableName()));
			if (showMetaData)
				rows.addAll(metaDataRows(entry.getKey(), getAdditionalDescription()));
			// The header always has two cells, even when a point's values spread over more cells.
			rows.add(Arrays.asList(timeHeader(timeZone, timeUnixFormat), "Value"));
			// A null data set or a null point still leaves the variable's header rows in place;
			// only the point lines are skipped.
			if (entry.getValue() != null)
				for (TimeseriesData point : entry.getValue())
					if (point != null)
						rows.add(row(formatStamp(point.getStamp(), timeUnixFormat), values(point)));
		}
		return rows;
	}
}
