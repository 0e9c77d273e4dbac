package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The data of several variables grouped by time: a header with the variable names, then one row per
 * timestamp with the columns of each variable (empty where a variable has no value). A variable takes
 * as many columns on every row as its widest value has cells.
 */
public class MultiColumnDataFile extends DataFile {

	private final boolean showMetaData;

	private final TimescalingProperties timescaling;

	private final boolean fundamentalFiltered;

	private final boolean timeUnixFormat;

	private VariableSet variables = new VariableSet();

	private MultiColumnTimeseriesDataSet dataSet;

	public MultiColumnDataFile(LoggingTimeZone timeZone, boolean showMetaData, TimescalingProperties timescaling,
			boolean fundamentalFiltered, boolean timeUnixFormat) {
		super(timeZone);
		this.showMetaData = showMetaData;
		this.timescaling = timescaling;
		this.fundamentalFiltered = fundamentalFiltered;
		this.timeUnixFormat = timeUnixFormat;
	}

	public void setVariablesData(VariableSet variables, MultiColumnTimeseriesDataSet dataSet) {
		this.variables = variables;
		this.dataSet = dataSet;
	}

	/**
	 * Tells how the data was reduced: timescaled and/or filtered by fundamentals; empty otherwise.
	 */
	public String getAdditionalDescription() {
		return TimeseriesDataFile.describe(timescaling, fundamentalFiltered);
	}

	@Override
	protected List<List<String>> rows() {
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> header = row(TimeseriesDataFile.timeHeader(timeZone, timeUnixFormat));
		List<Integer> widths = new ArrayList<Integer>();
		for (Variable variable : variables) {
			if (showMetaData) {
				rows.add(row("VARIABLE: " + variable.getVariableName()));
				rows.addAll(TimeseriesDataFile.metaDataRows(variable, getAdditionalDescription()));
			}
			widths.add(width(variable));
			header.add(pad(variable.getVariableName(), widths.get(widths.size() - 1)));
		}
		rows.add(header);
		if (dataSet != null)
			for (Timestamp stamp : dataSet.getTimestamps()) {
				List<String> row = row(formatStamp(stamp, timeUnixFormat));
				int column = 0;
				for (Variable variable : variables) {
					TimeseriesData point = dataSet.getData(stamp, variable.getVariableName());
					row.add(pad(point == null ? "" : TimeseriesDataFile.values(point), widths.get(column++)));
				}
				rows.add(row);
			}
		return rows;
	}

	/**
	 * The cells of the widest value of the variable, at least one.
	 */
	private int width(Variable variable) {
		int width = 1;
		if (dataSet != null)
			for (Timestamp stamp : dataSet.getTimestamps()) {
				TimeseriesData point = dataSet.getData(stamp, variable.getVariableName());
				if (point != null)
					width = Math.max(width, TimeseriesDataFile.values(point).split(VALUE_SEPARATOR, -1).length);
			}
		return width;
	}

	/**
	 * The value with empty cells added up to the width.
	 */
	private static String pad(String value, int width) {
		StringBuilder sb = new StringBuilder(value);
		for (int cells = value.split(VALUE_SEPARATOR, -1).length; cells < width; cells++)
			sb.append(VALUE_SEPARATOR);
		return sb.toString();
	}
}
