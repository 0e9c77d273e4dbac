package cern.accsoft.cals.extr.client.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.accsoft.cals.extr.server.standin.ExtractionStandInServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the command line against the stand-in server and its shipped data (fill 1000 on 2024-05-01, times in UTC).
 */
class CommandLineMainTest {

	/**
	 * Started once before all tests and stopped after them, so every test queries the same server
	 * and data.
	 */
	private static ExtractionStandInServer server;

	/**
	 * JUnit creates a fresh directory for each test, so file names can be reused across tests
	 * without clashing.
	 */
	@TempDir
	Path dir;

	/**
	 * Overwritten by each run call, so an assertion on out or err always refers to the most recent
	 * run.
	 */
	private String out;

	private String err;

	@BeforeAll
	static void start() throws Exception {
		server = ExtractionStandInServer.startOnFreePort();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/**
	 * Runs the main in-process; keeps what it printed.
	 */
	private int run(String... args) {
		// The real streams are saved first so the finally block can restore them even when run
		// throws; otherwise later tests would print into a stale buffer.
		PrintStream stdout = System.out;
		PrintStream stderr = System.err;
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(outBytes, true, StandardCharsets.UTF_8));
			System.setErr(new PrintStream(errBytes, true, StandardCharsets.UTF_8));
			return CommandLineMain.run(args);
		} finally {
			System.setOut(stdout);
			System.setErr(stderr);
			// the server runs in this process and its tracer prints each call it serves
			out = outBytes.toString(StandardCharsets.UTF_8).replaceAll("(?m)^tracing:.*\\R", "");
			err = errBytes.toString(StandardCharsets.UTF_8);
		}
	}

	/**
	 * The arguments with the window 08:00 to 08:30.
	 */
	private static String[] early(String... args) {
		List<String> early = new ArrayList<String>(Arrays.asList(args));
		early.addAll(Arrays.asList("-t1", "2024-05-01 08:00", "-t2", "2024-05-01 08:30"));
		return early.toArray(new String[0]);
	}

	/**
	 * Absolute path inside the per-test directory, passed as the -file argument.
	 */
	private String file(String name) {
		return dir.resolve(name).toString();
	}

	private List<String> lines(String name) throws Exception {
		return Files.readAllLines(dir.resolve(name));
	}

	@Test
	void dsOverATimeWindowToFilesAndStdout() throws Exception {
		// With -meta, each variable gets a header block, and lowercase names come back uppercased.
		// A blank line separates variables. Nothing goes to stdout when -file is given without
		// -stdout.
		assertEquals(0, run("DS", "-vars", "beam1:intensity,BEAM2:INTENSITY", "-meta", "-file", file("a.csv"), "-t1",
				"2024-05-01 08:00", "-t2", "2024-05-01 08:20"));
		assertEquals(Arrays.asList("VARIABLE: BEAM1:INTENSITY", "DataType: NUMERIC", "Unit: 1E10 p",
				"Description: Beam 1 total intensity", "Timestamp (UTC),Value", "2024-05-01 08:00:00.000,110.0",
				"2024-05-01 08:10:00.000,120.0", "2024-05-01 08:20:00.000,130.0", "", "VARIABLE: BEAM2:INTENSITY",
				"DataType: NUMERIC", "Unit: 1E10 p", "Description: Beam 2 total intensity", "Timestamp (UTC),Value",
				"2024-05-01 08:00:00.000,200.0", "2024-05-01 08:20:00.000,205.0"), lines("a.csv"));
		assertEquals("", out);

		// With -stdout the same lines go to the file and to stdout, so out must equal the file
		// joined by line separators, trailing one included.
		assertEquals(0, run(early("DS", "-vars", "MAGNET:CURRENT", "-file", file("a.tsv"), "-stdout")));
		assertEquals(Arrays.asList("VARIABLE: MAGNET:CURRENT", "Timestamp (UTC)\tValue",
				"2024-05-01 08:00:00.000\t760.0\tOK", "2024-05-01 08:30:00.000\t1760.0\tOK"), lines("a.tsv"));
		assertEquals(String.join(System.lineSeparator(), lines("a.tsv")) + System.lineSeparator(), out);

		// -group puts both series in one table and -unix writes epoch milliseconds. 1714550400000
		// is 08:00 UTC, and 1200000 ms later is 08:20.
		assertEquals(0, run(early("DS", "-vars", "BEAM2:INTENSITY", "-group", "-unix", "-delimiter", ";")));
		assertEquals(Arrays.asList("Timestamp (UNIX ms);BEAM2:INTENSITY", "1714550400000;200.0",
				"1714551600000;205.0"), Arrays.asList(out.split(System.lineSeparator())));
		// a numeric-status value takes two columns on every row, header included; verbose names the output
		assertEquals(0, run(early("DS", "-vars", "MAGNET:CURRENT,BEAM2:INTENSITY", "-group", "-verbose")));
		// Grouped rows are the union of all stamps, with empty cells where a variable has no
		// value. At 08:20 only BEAM2 has one, hence ",,,205.0".
		assertEquals(Arrays.asList("", "Result output: STDOUT", "", "Timestamp (UTC),MAGNET:CURRENT,,BEAM2:INTENSITY",
				"2024-05-01 08:00:00.000,760.0,OK,200.0", "2024-05-01 08:20:00.000,,,205.0",
				"2024-05-01 08:30:00.000,1760.0,OK,"), Arrays.asList(out.split(System.lineSeparator())));
	}

	@Test
	void dsOptions() throws Exception {
		// AVG over 20-minute buckets: the 08:00 bucket averages 110 and 120 to 115.
		run(early("DS", "-vars", "BEAM1:INTENSITY", "-scale", "AVG", "-scaleCount", "20", "-scaleInterval",
				"MINUTE", "-group"));
		assertTrue(out.endsWith("2024-05-01 08:00:00.000,115.0" + System.lineSeparator() + "2024-05-01 08:20:00.000,"
				+ "135.0" + System.lineSeparator()), out);

		// only the file's own extension is cut from the chunk names
		Files.createDirectory(dir.resolve("csv"));
		// One-hour chunks each go to their own file, named after the chunk start. Index 4 is the
		// third data row, after the VARIABLE and header lines.
		assertEquals(0, run("DS", "-vars", "BEAM2:INTENSITY", "-t1", "2024-05-01 08:00", "-t2", "2024-05-01 09:59:59",
				"-chunks", "1", "-chunkInterval", "HOUR", "-file", file("csv/c.csv")));
		assertEquals("2024-05-01 08:40:00.000,210.0", lines("csv/c_20240501080000UTC.csv").get(4));
		assertEquals("2024-05-01 09:40:00.000,225.0", lines("csv/c_20240501090000UTC.csv").get(4));

		// Only the stamps that match the fundamental are kept, leaving three values in 08:20 to
		// 08:30.
		run("DS", "-vars", "INJECTOR:INTENSITY", "-fundamentals", "INJECTOR:CYCLE", "-t1", "2024-05-01 08:20", "-t2",
				"2024-05-01 08:30", "-file", file("f.csv"));
		assertEquals(Arrays.asList("32.0", "35.0", "38.0"), values(lines("f.csv")));

		// BEAM2 is resampled at BEAM1's stamps (08:00, 08:10, 08:20, 08:30), repeating its last
		// value. This gives 200, 200, 205, 205, and 08:10 carries the 200 from 08:00.
		run(early("DS", "-vars", "BEAM2:INTENSITY", "-driving", "BEAM1:INTENSITY", "-file", file("d.csv")));
		assertEquals(Arrays.asList("200.0", "200.0", "205.0", "205.0"), values(lines("d.csv")));
		assertEquals("2024-05-01 08:10:00.000,200.0", lines("d.csv").get(3));

		// The window 08:01 to 08:15 holds no BEAM2 point, so the last value within an hour (200 at
		// 08:00) is used, and -align stamps it at the window start.
		run("DS", "-vars", "BEAM2:INTENSITY", "-lastWhenNone", "HOUR", "-align", "-t1", "2024-05-01 08:01", "-t2",
				"2024-05-01 08:15", "-file", file("l.csv"));
		assertEquals("2024-05-01 08:01:00.000,200.0", lines("l.csv").get(2));
		// From 08:02, the 08:00 value is more than one minute back, so only the two header lines
		// remain.
		run("DS", "-vars", "BEAM2:INTENSITY", "-lastWhenNone", "MINUTE", "-t1", "2024-05-01 08:02", "-t2",
				"2024-05-01 08:15", "-file", file("l.csv"));
		assertEquals(2, lines("l.csv").size());

		// One unknown name fails the whole request with exit code 1 and a message naming it.
		assertEquals(1, run(early("DS", "-vars", "BEAM2:INTENSITY,NO:SUCH")));
		assertTrue(err.contains("DS: Unknown variable(s): NO:SUCH"), err);
	}

	@Test
	void dsOnADerivedVariable() throws Exception {
		assertEquals(0, run("DS", "-vars", "LHC.BWS.5R4.B1H:NORM_EMIT", "-t1", "2024-05-02 10:00", "-t2",
				"2024-05-02 10:03", "-file", file("e.csv")));
		// sigma² / beta * energy * 0.12 / 0.938, beta 166 for this monitor, energy the last value at or before each sigma
		List<String> values = values(lines("e.csv"));
		// First sigma 1.5 falls while energy is 450; the second, 2.0, falls after the energy has
		// become 6800.
		assertEquals(1.5 * 1.5 / 166.0 * 450 * 0.12 / 0.938, Double.parseDouble(values.get(0)), 1e-9);
		assertEquals(2.0 * 2.0 / 166.0 * 6800 * 0.12 / 0.938, Double.parseDouble(values.get(1)), 1e-9);
	}

	@Test
	void dsOverAFillBetweenBeamModeOccurrences() throws Exception {
		// from the first INJPHYS to the end of the last SETUP: 08:20 to 08:35
		run("DS", "-vars", "INJECTOR:INTENSITY", "-fill", "1000", "-bm1", "INJPHYS", "-occ1", "1", "-bm2", "SETUP",
				"-occ2", "L", "-file", file("a.csv"));
		assertEquals(Arrays.asList("30.0", "31.0", "32.0", "33.0", "34.0", "35.0", "36.0", "37.0", "38.0", "39.0",
				"40.0"), values(lines("a.csv")));
		run("DS", "-vars", "BEAM1:INTENSITY", "-fill", "1000", "-bm1", "INJPHYS", "-occ1", "2", "-bm2", "RAMP",
				"-file", file("a.csv"));
		assertEquals(Arrays.asList("150.0", "160.0", "170.0", "180.0"), values(lines("a.csv")));
		// With -bm1 alone the range runs from STABLE to the end of the fill. The first data row is
		// 09:40 and the last is 12:00 with 0.0.
		run("DS", "-vars", "BEAM2:INTENSITY", "-fill", "1000", "-bm1", "STABLE", "-file", file("a.csv"));
		assertEquals("2024-05-01 09:40:00.000,225.0", lines("a.csv").get(2));
		assertEquals("2024-05-01 12:00:00.000,0.0", lines("a.csv").get(lines("a.csv").size() - 1));

		// Each invalid fill or beam-mode combination returns exit code 1 with a "DS:" message on
		// stderr. A missing -occ2 for -bm2 also prints the usage text.
		assertEquals(1, run("DS", "-vars", "BEAM1:INTENSITY", "-fill", "1000", "-bm1", "CYCLING"));
		assertTrue(err.contains("DS: There is no CYCLING for fill number 1000"), err);
		assertEquals(1, run("DS", "-vars", "BEAM1:INTENSITY", "-fill", "1000", "-bm2", "INJPHYS"));
		assertTrue(err.contains("DS: The occurence must be specified for Beam Mode 2") && err.contains("Usage:"), err);
		assertEquals(1, run("DS", "-vars", "BEAM1:INTENSITY", "-fill", "1000", "-bm1", "INJPHYS", "-occ1", "3"));
		assertTrue(err.contains("DS: Occurence 3 does not exist. There is only 2 occurences"), err);
		assertEquals(1, run("DS", "-vars", "BEAM1:INTENSITY", "-fill", "999"));
		assertTrue(err.contains("DS: There is no fill 999"), err);
	}

	@Test
	void fdAndLd() throws Exception {
		// FD writes the fill as tab-separated lines. Row 1 holds the fill number with its start
		// and end, row 3 the first beam mode, SETUP, and the file has 16 lines in all.
		assertEquals(0, run("FD", "-fill", "1000", "-file", file("fill.tsv")));
		List<String> fill = lines("fill.tsv");
		assertEquals("1000\t2024-05-01 08:00:00.000\t2024-05-01 12:00:00.000", fill.get(1));
		assertEquals("SETUP\t2024-05-01 08:00:00.000\t2024-05-01 08:10:00.000", fill.get(3));
		assertEquals(16, fill.size());
		assertEquals(1, run("FD", "-fill", "999"));
		assertTrue(err.contains("FD: The fill is not set properly"), err);

		// LD gives each variable's last value at or before -time. MAGNET:CURRENT adds a status
		// cell, WARNING, after its 2760.0.
		assertEquals(0, run("LD", "-vars", "BEAM1:INTENSITY,MAGNET:CURRENT", "-time", "2024-05-01 09:05", "-file",
				file("ld.csv"), "-stdout"));
		assertEquals(Arrays.asList("170.0", "2760.0", "WARNING"), values(lines("ld.csv")));
		assertTrue(out.contains("\"2024-05-01 09:00:00.000\" Value: 2760.0 WARNING"), out);
		// nothing within the default interval before now in the shipped data
		assertEquals(0, run("LD", "-vars", "BEAM1:INTENSITY"));
		// Without -time the lookup ends at the current time, and the shipped data has no point in
		// the default interval before it.
		assertEquals("There were no values found in specified range" + System.lineSeparator(), out);
	}

	/**
	 * The value cells of the data lines (those starting with a time).
	 */
	private static List<String> values(List<String> lines) {
		// Rows starting with "2024" are taken as data. The first comma-separated cell, the time,
		// is dropped and every other cell is kept, status cells included. Only the comma delimiter
		// is handled.
		List<String> values = new ArrayList<String>();
		for (String line : lines)
			if (line.startsWith("2024"))
				values.addAll(Arrays.asList(line.split(",")).subList(1, line.split(",").length));
		return values;
	}
}
