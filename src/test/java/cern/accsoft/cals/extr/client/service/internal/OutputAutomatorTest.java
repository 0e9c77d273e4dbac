/*
 * Writes a small vector series, a statistics set and a fundamentals table through OutputAutomator
 * into a temporary folder as TSV, CSV and XLS, then reads each file back to check its exact
 * layout. Timestamps print in UTC because the automator is built with the UTC time zone. The CSV
 * path is reused, and the later write replaces the earlier content. Both XLS checks read their own
 * named sheet.
 */
package cern.accsoft.cals.extr.client.service.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.accsoft.cals.extr.client.commandline.OutputFileFormat;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSetFactory;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSetMatrix;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatistics;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatisticsSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericDoubleData;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.simple.SimpleLoggerContext;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OutputAutomatorTest {

	private final OutputAutomator automator = new OutputAutomator(LoggingTimeZone.UTC_TIME, new RequestInfo("test",
			"test", DataLocationPreferences.LDB_PRO), null, null);

	@Test
	void writesDataHandedInByACaller(@TempDir Path dir) throws Exception {
		// The variable is declared VECTOR_NUMERIC, yet the set mixes a scalar with a two-element
		// vector. In the TSV the scalar fills one value column and the vector takes one
		// tab-separated column per element.
		Variable variable = new Variable(1, "A", VariableDataType.VECTOR_NUMERIC, Double.class, "mA", "current", null,
				null);
		TimeseriesDataSet data = TimeseriesDataSetFactory.newTimeseriesDataSet("A");
		data.add(new NumericDoubleData(new Timestamp(0), 1.5));
		data.add(new VectorNumericDoubleData(new Timestamp(1000), new double[] { 1, 2 }));
		TimeseriesDataSetMatrix matrix = new TimeseriesDataSetMatrix();
		matrix.addTimeseriesDataSet(variable, data);
		Path tsv = dir.resolve("a.tsv");
		// dataSet returns true on success. The file opens with four header lines taken from the
		// variable, followed by the column titles.
		assertTrue(automator.dataSet(matrix, tsv.toString(), OutputFileFormat.TSV, false, true));
		assertEquals(Arrays.asList("VARIABLE: A", "DataType: VECTOR_NUMERIC", "Unit: mA", "Description: current",
				"Timestamp (UTC)\tValue", "1970-01-01 00:00:00.000\t1.5", "1970-01-01 00:00:01.000\t1.0\t2.0"),
				Files.readAllLines(tsv));

		VariableStatisticsSet statistics = new VariableStatisticsSet();
		// The arguments after the two stamps give count 2, min 1, max 2, average 1.5 and standard
		// deviation 0.5, which the CSV row prints in that column order.
		statistics.addVariableStatistics(new VariableStatistics("A", new Timestamp(0), new Timestamp(1000), 2, 1, 2,
				1.5, 0.5));
		Path csv = dir.resolve("s.csv");
		automator.writeStatistics(statistics, csv.toString(), OutputFileFormat.CSV, false,
				new ArrayList<Boolean>(Arrays.asList(true, false, false)));
		assertEquals(Arrays.asList("Variable,Count,Min,Max,Avg,Std dev", "A,2,1.0,2.0,1.5,0.5"),
				Files.readAllLines(csv));
		Path xls = dir.resolve("s.xls");
		automator.writeStatisticsExcel(statistics, xls.toString(), "stats", OutputFileFormat.XLS, false, null);
		// Row 0 holds the headers, so row 1 is variable A, and cell 3 is its Max column, 2.0.
		assertEquals(2.0, sheet(xls, "stats").getRow(1).getCell(3).getNumericCellValue());
		// the spreadsheet library's Log4j 2 logging goes to the project's slf4j, not to Log4j's console fallback
		assertFalse(LogManager.getContext(false) instanceof SimpleLoggerContext);

		JTable table = new JTable(new Object[][] { { new Timestamp(0), "SFTPRO" } }, new Object[] { "Time", "User" });
		// This is the same path as the statistics CSV; the full-content check below shows the file
		// was replaced rather than appended to.
		automator.writeFundamental(csv.toString(), table, "CPS", OutputFileFormat.CSV, false);
		assertEquals(Arrays.asList("Fundamentals: CPS", "Time,User", "1970-01-01 00:00:00.000,SFTPRO"),
				Files.readAllLines(csv));
		automator.writeFundamentalExcel(xls.toString(), table, "CPS", "fund", OutputFileFormat.XLS, false);
		// As in the CSV, row 0 carries the fundamentals title and row 1 the column names, so the
		// data row is row 2 and cell 1 is its User value.
		assertEquals("SFTPRO", sheet(xls, "fund").getRow(2).getCell(1).getStringCellValue());
	}

	/**
	 * Opens the workbook only to look up the sheet by name; the stream and workbook are closed on
	 * return.
	 */
	private static Sheet sheet(Path file, String name) throws Exception {
		try (FileInputStream in = new FileInputStream(file.toFile()); HSSFWorkbook workbook = new HSSFWorkbook(in)) {
			return workbook.getSheet(name);
		}
	}
}
