/*
 * Collects statistics per variable plus optional column display flags. It writes a header and one
 * row per variable, and the same filter drops the hidden columns from every row alike.
 */
package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistics of variables, one row per variable. The column display flags follow the column order of
 * the header; a column without a flag is shown.
 */
public class StatisticsFile extends DataFile {

	/**
	 * The display flags refer to columns by this order; for example, index 3 is Count.
	 */
	private static final String[] COLUMNS = { "Variable", "First stamp", "Last stamp", "Count", "Min", "Max", "Avg",
			"Std dev" };

	private final List<VariableStatistics> statistics = new ArrayList<VariableStatistics>();

	private final List<Boolean> columnDisplay = new ArrayList<Boolean>();

	public StatisticsFile(LoggingTimeZone timeZone) {
		super(timeZone);
	}

	public void addStatistics(VariableStatistics variableStatistics) {
		statistics.add(variableStatistics);
	}

	/**
	 * Flags are appended rather than replaced, so a second list continues at the column after the
	 * first list ends. Flags beyond the eighth column have no effect.
	 */
	public void addColumnDisplay(ArrayList<Boolean> displayedColumns) {
		if (displayedColumns != null)
			columnDisplay.addAll(displayedColumns);
	}

	@Override
	protected List<List<String>> rows() {
		List<List<String>> rows = new ArrayList<List<String>>();
		rows.add(shown(row(COLUMNS)));
		for (VariableStatistics s : statistics)
			rows.add(shown(row(s.getVariableName(), formatStamp(s.getMinStamp()), formatStamp(s.getMaxStamp()),
					String.valueOf(s.getValueCount()), String.valueOf(s.getMinValue()),
					String.valueOf(s.getMaxValue()), String.valueOf(s.getAvgValue()),
					String.valueOf(s.getStandardDeviationValue()))));
		return rows;
	}

	/**
	 * Only an explicit FALSE hides a column; null or a missing flag shows it. With flags [true,
	 * false], First stamp is hidden and the other seven columns stay.
	 */
	private List<String> shown(List<String> cells) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < cells.size(); i++)
			if (i >= columnDisplay.size() || !Boolean.FALSE.equals(columnDisplay.get(i)))
				shown.add(cells.get(i));
		return shown;
	}
}
