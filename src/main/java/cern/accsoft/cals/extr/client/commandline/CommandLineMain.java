/*
 * Parses the arguments into a command and an options map, and checks each option against the set
 * that command allows. It then builds the configuration, the metadata and fill services and an
 * OutputAutomator, and hands the command to the automator. execute fills the options map once; the
 * helpers read it and use the command field to label their errors. run turns command-line,
 * data-access, argument and I/O failures into a message on stderr and exit code 1. Only DS may set
 * chunking, timescaling, fundamentals, a driving variable and last-data options before extracting
 * by fill or by time window.
 */
package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.client.config.ConfigProperties;
import cern.accsoft.cals.extr.client.service.LHCFillDataService;
import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.client.service.internal.OutputAutomator;
import cern.accsoft.cals.extr.client.service.internal.ServiceLocator;
import cern.accsoft.cals.extr.domain.core.constants.BeamModeValue;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The command line of the data-extraction client: reads the settings, gets the services and runs one
 * command (DS, FD or LD) through {@link OutputAutomator}.
 */
public final class CommandLineMain {

	/**
	 * Printed only after errors that ask for it. The interval and algorithm lists come from the
	 * enums, so they follow their constants.
	 */
	static final String USAGE = String.join(System.lineSeparator(),
			"Usage: [-settings FILE] COMMAND OPTIONS",
			"  DS -vars V1[,V2..] (-t1 TIME -t2 TIME | -fill N [-bm1 MODE [-occ1 OCC]] [-bm2 MODE [-occ2 OCC]])",
			"     [-group] [-chunks N -chunkInterval INTERVAL] [-scale ALGORITHM -scaleCount N -scaleInterval INTERVAL]",
			"     [-fundamentals F1[,F2..]] [-driving V] [-lastWhenNone INTERVAL [-align]] [OUTPUT]",
			"  FD -fill N [OUTPUT]",
			"  LD -vars V1[,V2..] [-time TIME] [-interval INTERVAL] [OUTPUT]",
			"  OUTPUT: [-file F [-format CSV|TSV|XLS]] [-stdout] [-meta] [-unix] [-delimiter D] [-verbose]",
			"  TIME: \"yyyy-MM-dd HH:mm:ss.SSS\" in the settings' time zone; OCC: 1, 2, .. or L (last)",
			"  INTERVAL: " + Arrays.toString(LoggingTimeInterval.values()) + "; ALGORITHM: "
					+ Arrays.toString(ScaleAlgorithm.values()) + "; MODE: a beam mode, e.g. STABLE",
			"  -group: one row per timestamp; -align: a last value before the window moves to its start;",
			"  without -file the data is printed; the format defaults to the file's extension, else CSV");

	/**
	 * Options that take no value. execute stores "true" for them, and flag only checks that the
	 * key is present.
	 */
	private static final Set<String> FLAGS = new HashSet<String>(Arrays.asList("stdout", "meta", "unix", "verbose",
			"group", "align"));

	private static final List<String> OUTPUT_OPTIONS = Arrays.asList("file", "format", "stdout", "meta", "unix",
			"delimiter", "verbose");

	/**
	 * Allowed option names per command, without the dash. The static block adds the output options
	 * to every command's set.
	 */
	private static final Map<CommandMethod, Set<String>> OPTIONS = new EnumMap<CommandMethod, Set<String>>(
			CommandMethod.class);

	static {
		OPTIONS.put(CommandMethod.DS, new HashSet<String>(Arrays.asList("vars", "t1", "t2", "fill", "bm1", "occ1",
				"bm2", "occ2", "group", "chunks", "chunkInterval", "scale", "scaleCount", "scaleInterval",
				"fundamentals", "driving", "lastWhenNone", "align")));
		OPTIONS.put(CommandMethod.FD, new HashSet<String>(Arrays.asList("fill")));
		OPTIONS.put(CommandMethod.LD, new HashSet<String>(Arrays.asList("vars", "time", "interval")));
		for (Set<String> options : OPTIONS.values())
			options.addAll(OUTPUT_OPTIONS);
	}

	/**
	 * A repeated option keeps its last value.
	 */
	private final Map<String, String> options = new HashMap<String, String>();

	private CommandMethod command;

	private ConfigProperties config;

	private MetaDataService metaDataService;

	private LHCFillDataService fillService;

	private CommandLineMain() {
	}

	public static void main(String[] args) {
		System.exit(run(args));
	}

	/**
	 * Runs one command; returns 0 on success and 1 on an error, which is printed (with the usage when
	 * the error asks for it).
	 */
	public static int run(String... args) {
		try {
			new CommandLineMain().execute(args);
			return 0;
		} catch (CommandLineException e) {
			// Errors raised before a command is known, such as "No command given", print without a
			// command prefix.
			System.err.println((e.getCommand() == null ? "" : e.getCommand() + ": ") + e.getMessage());
			if (e.isShowUsage())
				System.err.println(USAGE);
		} catch (DataAccessException | IllegalArgumentException | IOException e) {
			System.err.println("Error: " + e.getMessage());
		}
		return 1;
	}

	private void execute(String[] args) throws CommandLineException, IOException {
		int i = 0;
		String settings = null;
		// -settings is recognised only as the first argument and only when a value follows. A lone
		// "-settings" is parsed as the command and fails as unknown, with the usage.
		if (args.length > 1 && args[0].equals("-settings")) {
			settings = args[1];
			i = 2;
		}
		if (i >= args.length)
			throw new CommandLineException(null, "No command given", true);
		// The match ignores case and surrounding spaces, so " ds" selects DS.
		command = parseEnum(CommandMethod.class, args[i++], "command", true);
		for (; i < args.length; i++) {
			// An argument without a dash maps to the empty key, which no command allows, so a
			// stray word is reported as an unknown option.
			String key = args[i].startsWith("-") ? args[i].substring(1) : "";
			if (!OPTIONS.get(command).contains(key))
				throw new CommandLineException(command, "Unknown option " + args[i], true);
			// A valued option always takes the next argument, even one starting with a dash:
			// "-file -meta" stores the file name "-meta".
			if (FLAGS.contains(key))
				options.put(key, "true");
			else if (i + 1 < args.length)
				options.put(key, args[++i]);
			else
				throw new CommandLineException(command, "No value for " + args[i], true);
		}

		// Settings and services are only touched after every option has passed the checks above,
		// so syntax errors fail without requesting any service.
		config = new ConfigProperties(settings);
		RequestInfo info = new RequestInfo(config.getApplicationName(), config.getClientName(),
				config.getDatasourcePreferences());
		metaDataService = ServiceLocator.getService(MetaDataService.class, info);
		fillService = ServiceLocator.getService(LHCFillDataService.class, info);
		OutputAutomator automator = new OutputAutomator(config, metaDataService, fillService);
		// This is a static setter, so the delimiter applies class-wide. Without -delimiter it
		// falls back to the CSV separator, a comma.
		OutputAutomator.setCSVDelimiter(options.containsKey("delimiter") ? options.get("delimiter")
				: OutputFileFormat.CSV.getSeparator());
		automator.setVerbose(flag("verbose"));
		automator.setTimeUnixFormat(flag("unix"));
		if (flag("verbose"))
			automator.addListener(event -> System.err.println(event.getPropertyName() + ": " + event.getNewValue()));

		String file = options.get("file");
		OutputFileFormat format = outputFormat(file);
		boolean stdout = flag("stdout");
		boolean meta = flag("meta");
		// parseEnum leaves only DS, FD or LD, so the final branch is DS.
		if (command == CommandMethod.FD)
			automator.FD(fill(required("fill")), file, format, stdout, meta);
		else if (command == CommandMethod.LD)
			automator.LD(variables(required("vars")), time(), interval(options.get("interval")), file, format, stdout,
					meta);
		else
			dataSet(automator, file, format, stdout, meta);
	}

	private void dataSet(OutputAutomator automator, String file, OutputFileFormat format, boolean stdout,
			boolean meta) throws CommandLineException {
		VariableSet variables = variables(required("vars"));
		// Giving either chunk option requires both, so "-chunks 3" alone fails with "Option
		// -chunkInterval is needed".
		if (options.containsKey("chunks") || options.containsKey("chunkInterval"))
			automator.setMultiFileOptions(number(required("chunks")), interval(required("chunkInterval")));
		if (options.containsKey("scale"))
			automator.setTimescalingProperties(TimescalingProperties.getTimeScaleProperties(
					parseEnum(ScaleAlgorithm.class, options.get("scale"), "-scale", false),
					(short) number(required("scaleCount")), interval(required("scaleInterval"))));
		if (options.containsKey("fundamentals"))
			automator.setFundamentalFilters(variables(options.get("fundamentals")));
		if (options.containsKey("driving"))
			automator.setDrivingVariable(variables(options.get("driving")).getVariable(0));
		if (options.containsKey("lastWhenNone"))
			automator.enableGetLastDataWhenNone(interval(options.get("lastWhenNone")), flag("align"));

		// When -fill is given, -t1 and -t2 are ignored and not required.
		if (options.containsKey("fill")) {
			LHCFill fill = fill(options.get("fill"));
			if (fill == null)
				throw new CommandLineException(command, "There is no fill " + options.get("fill"), false);
			automator.DS(variables, fill, beamMode("bm1"), occurrence("occ1"), beamMode("bm2"), occurrence("occ2"),
					flag("group"), file, format, stdout, meta);
		} else {
			Timestamp t1 = config.toTimestamp(required("t1"));
			Timestamp t2 = config.toTimestamp(required("t2"));
			// before is strict, so equal times are rejected as well.
			if (!t1.before(t2))
				throw new CommandLineException(command, "-t1 must be before -t2", false);
			automator.DS(variables, t1, t2, flag("group"), file, format, stdout, meta);
		}
	}

	/**
	 * The variables with these comma-separated names, in the order the service gives them; every name
	 * must be known.
	 */
	private VariableSet variables(String names) throws CommandLineException {
		// Names are split on commas as given, with no trimming. The list is copied into an
		// ArrayList so removeIf can shrink it.
		List<String> wanted = new ArrayList<String>(Arrays.asList(names.split(",")));
		VariableSet variables = metaDataService.getVariablesWithNameInListofStrings(wanted);
		for (Variable variable : variables)
			wanted.removeIf(name -> name.equalsIgnoreCase(variable.getVariableName()));
		// Names the service returned are removed ignoring case, so whatever remains was not found.
		// For "A,B,C" with only A and C returned, the error names B.
		if (!wanted.isEmpty())
			throw new CommandLineException(command, "Unknown variable(s): " + String.join(",", wanted), false);
		return variables;
	}

	private LHCFill fill(String number) throws CommandLineException {
		// The service's result is returned unchanged. dataSet rejects a null fill, while the FD
		// path passes it straight to the automator.
		return fillService.getLHCFillAndBeamModesByFillNumber(number(number));
	}

	private OutputFileFormat outputFormat(String file) throws CommandLineException {
		// -format without -file is rejected, because the format only applies to a written file.
		if (options.containsKey("format") && file == null)
			throw new CommandLineException(command, "-format needs -file", true);
		if (file == null)
			return null;
		if (options.containsKey("format"))
			return parseEnum(OutputFileFormat.class, options.get("format"), "-format", false);
		// Without -format, the file's extension picks the format, ignoring case: "out.XLS" gives
		// XLS, and "out.txt" falls back to CSV.
		for (OutputFileFormat format : OutputFileFormat.values())
			if (file.toLowerCase().endsWith(format.getExtension()))
				return format;
		return OutputFileFormat.CSV;
	}

	private BeamModeValue beamMode(String key) throws CommandLineException {
		return options.containsKey(key) ? parseEnum(BeamModeValue.class, options.get(key), "-" + key, false) : null;
	}

	private String occurrence(String key) {
		// A missing occurrence is passed on as the empty string, not null.
		return options.containsKey(key) ? options.get(key) : "";
	}

	/**
	 * Null for null.
	 */
	private LoggingTimeInterval interval(String text) throws CommandLineException {
		return text == null ? null : parseEnum(LoggingTimeInterval.class, text, "interval", false);
	}

	/**
	 * LD's -time, or null (now) when not given.
	 */
	private Timestamp time() {
		return options.containsKey("time") ? config.toTimestamp(options.get("time")) : null;
	}

	private boolean flag(String key) {
		return options.containsKey(key);
	}

	private String required(String key) throws CommandLineException {
		if (!options.containsKey(key))
			throw new CommandLineException(command, "Option -" + key + " is needed", true);
		return options.get(key);
	}

	private int number(String text) throws CommandLineException {
		try {
			// Surrounding spaces are allowed, but only the int range parses: "3000000000" is
			// reported as not a number.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw new CommandLineException(command, "Not a number: " + text, false);
		}
	}

	private <E extends Enum<E>> E parseEnum(Class<E> type, String text, String what, boolean showUsage)
			throws CommandLineException {
		try {
			// The text is trimmed and upper-cased first, so " stable " matches STABLE. On failure
			// the message lists every constant of the enum.
			return Enum.valueOf(type, text.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new CommandLineException(command, "Unknown " + what + " " + text + ", expected one of "
					+ Arrays.toString(type.getEnumConstants()), showUsage);
		}
	}
}
