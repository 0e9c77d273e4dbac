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
		for (Variable variable : variables) {
			if (showMetaData) {
				rows.add(row("VARIABLE: " + variable.getVariableName()));
				rows.addAll(TimeseriesDataFile.metaDataRows(variable, getAdditionalDescription()));
			}
			header.add(variable.getVariableName());
		}
		int headerIndex = rows.size();
		rows.add(header);
		if (dataSet != null)
			for (Timestamp stamp : dataSet.getTimestamps()) {
				List<String> row = row(formatStamp(stamp, timeUnixFormat));
				for (Variable variable : variables) {
					TimeseriesData point = dataSet.getData(stamp, variable.getVariableName());
					row.add(point == null ? "" : TimeseriesDataFile.values(point));
				}
				rows.add(row);
			}
		padColumns(rows.subList(headerIndex, rows.size()));
		return rows;
	}

	/**
	 * Adds empty cells to each variable's column, header included, up to the cells of its widest value.
	 */
	private static void padColumns(List<List<String>> table) {
		for (int column = 1; column < table.get(0).size(); column++) {
			int width = 1;
			for (List<String> row : table)
				width = Math.max(width, cellCount(row.get(column)));
			for (List<String> row : table)
				row.set(column, row.get(column) + VALUE_SEPARATOR.repeat(width - cellCount(row.get(column))));
		}
	}

	private static int cellCount(String value) {
		return value.split(VALUE_SEPARATOR, -1).length;
	}
}
