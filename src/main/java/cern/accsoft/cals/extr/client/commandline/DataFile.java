package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.client.service.internal.OutputAutomator;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.util.DateUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * An output file built as rows of cells, written as delimited text, as a spreadsheet or to stdout.
 */
abstract class DataFile {

	/**
	 * Separates the values of one point while a row is built; each value becomes a cell of its own.
	 */
	static final String VALUE_SEPARATOR = "\u001F";

	private static final int WRITE_ERROR_CODE = 7;

	protected final LoggingTimeZone timeZone;

	protected DataFile(LoggingTimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * The rows to write, the header first.
	 */
	protected abstract List<List<String>> rows();

	/**
	 * Writes the file when a format and a file name are given, and prints the rows to stdout when asked
	 * or when there is no format. Returns whether a file was written.
	 */
	public boolean write(String fileName, OutputFileFormat format, boolean stdout) throws DataAccessException {
		List<List<String>> rows = rows();
		boolean written = false;
		if (format != null && fileName != null) {
			if (format == OutputFileFormat.XLS)
				writeWorkbook(rows, fileName, "data");
			else
				try {
					Files.write(Paths.get(fileName), toText(rows, separator(format)).getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new DataAccessException(WRITE_ERROR_CODE, "Cannot write " + fileName + ": " + e.getMessage());
				}
			written = true;
		}
		if (stdout || format == null) {
			PrintWriter out = new PrintWriter(System.out);
			out.print(toText(rows, separator(format)));
			out.flush();
		}
		return written;
	}

	/**
	 * Writes the rows as one sheet of a spreadsheet file.
	 */
	public void writeExcel(String fileName, String sheetName) throws DataAccessException {
		writeWorkbook(rows(), fileName, sheetName);
	}

	private static void writeWorkbook(List<List<String>> rows, String fileName, String sheetName) {
		try (Workbook workbook = new HSSFWorkbook(); OutputStream out = new FileOutputStream(fileName)) {
			Sheet sheet = workbook.createSheet(sheetName);
			for (int r = 0; r < rows.size(); r++) {
				Row row = sheet.createRow(r);
				List<String> cells = cells(rows.get(r));
				for (int c = 0; c < cells.size(); c++)
					setCell(row, c, cells.get(c));
			}
			workbook.write(out);
		} catch (IOException e) {
			throw new DataAccessException(WRITE_ERROR_CODE, "Cannot write " + fileName + ": " + e.getMessage());
		}
	}

	/**
	 * Numbers become numeric cells, anything else text.
	 */
	private static void setCell(Row row, int column, String value) {
		try {
			row.createCell(column).setCellValue(Double.parseDouble(value));
		} catch (NumberFormatException e) {
			row.createCell(column).setCellValue(value);
		}
	}

	private static String toText(List<List<String>> rows, String separator) {
		StringBuilder sb = new StringBuilder();
		for (List<String> row : rows)
			sb.append(String.join(separator, cells(row))).append(System.lineSeparator());
		return sb.toString();
	}

	private static List<String> cells(List<String> row) {
		List<String> cells = new ArrayList<String>();
		for (String cell : row)
			cells.addAll(Arrays.asList((cell == null ? "" : cell).split(VALUE_SEPARATOR, -1)));
		return cells;
	}

	private static String separator(OutputFileFormat format) {
		return format == null || format == OutputFileFormat.CSV ? OutputAutomator.getCSVDelimiter() : format
				.getSeparator();
	}

	protected String formatStamp(Timestamp stamp) {
		return formatStamp(stamp, false);
	}

	/**
	 * In the time zone, or as Unix milliseconds.
	 */
	protected String formatStamp(Timestamp stamp, boolean timeUnixFormat) {
		if (stamp == null)
			return "";
		return timeUnixFormat ? String.valueOf(stamp.getTime()) : DateUtils.getFormattedStamp(stamp, timeZone);
	}

	protected static List<String> row(String... cells) {
		return new ArrayList<String>(Arrays.asList(cells));
	}
}
