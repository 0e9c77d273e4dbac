package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * The fundamentals shown in a table: a line with their type, the column names, then the table rows.
 * Timestamps are written in the time zone.
 */
public class FundamentalFile extends DataFile {

	private final JTable table;

	private final String type;

	public FundamentalFile(JTable table, String type, LoggingTimeZone timeZone) {
		super(timeZone);
		this.table = table;
		this.type = type;
	}

	@Override
	protected List<List<String>> rows() {
		List<List<String>> rows = new ArrayList<List<String>>();
		rows.add(row("Fundamentals: " + type));
		List<String> header = row();
		for (int c = 0; c < table.getColumnCount(); c++)
			header.add(table.getColumnName(c));
		rows.add(header);
		for (int r = 0; r < table.getRowCount(); r++) {
			List<String> row = row();
			for (int c = 0; c < table.getColumnCount(); c++) {
				Object value = table.getValueAt(r, c);
				row.add(value instanceof Timestamp ? formatStamp((Timestamp) value) : value == null ? "" : value
						.toString());
			}
			rows.add(row);
		}
		return rows;
	}
}
