/*
 * Stand-in for the data-extraction servers' database (variables, derivation records, raw time series, fills), which
 * can't be had here: the data is loaded from plain files in a folder.
 *
 * File format. Every file is UTF-8 text, one record per line, fields separated by ';'. Blank lines and lines
 * starting with '#' are skipped. Times are UTC, "yyyy-MM-dd HH:mm:ss" with optional ".SSS". Each kind of record is
 * read from every file whose name starts with the kind's prefix and ends with ".csv", so more data can be added in
 * new files (e.g. timeseries-cryo.csv) without touching the shipped ones.
 *
 *   variables*.csv            name;dataType;nativeType;unit;description;virtual;vectorSize
 *                             dataType: NUMERIC, NUMERIC_STATUS, VECTOR_NUMERIC, TEXTUAL or FUNDAMENTAL;
 *                             nativeType: double or long (numbers and vectors; empty = double);
 *                             virtual: true/false; vectorSize: empty or the vector length
 *   derivations*.csv          variable;className;version;validFrom;retiredIn;createdOn;description
 *                             (retiredIn empty = still valid)
 *   derivation-inputs*.csv    variable;synonym;inputVariable
 *   derivation-constants*.csv variable;constant;value
 *   timeseries*.csv           variable;stamp;value      the value by the variable's data type: a number (empty =
 *                             null value); a vector as numbers separated by ','; a text (the rest of the line);
 *                             NUMERIC_STATUS "value;status"; FUNDAMENTAL the destination
 *   fills*.csv                fill;start;end            (end empty = running)
 *   beammodes*.csv            fill;mode;start;end       mode: a BeamModeValue
 *
 * Variable names are matched ignoring case. The points of a variable are sorted by stamp after loading.
 */
package cern.accsoft.cals.extr.server.standin;

import cern.accsoft.cals.extr.domain.core.constants.BeamModeValue;
import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.datasource.DatasourceIdentifier;
import cern.accsoft.cals.extr.domain.core.deriveddata.Derivation;
import cern.accsoft.cals.extr.domain.core.filldata.BeamMode;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.FundamentalData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericLongData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericStatusData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.StringData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericDoubleData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericLongData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * The data of the stand-in server, loaded from a folder of files in the format above.
 */
public class StandInData {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.SSS]");

    final Map<String, Variable> variables = new LinkedHashMap<>();
    final Map<String, List<Derivation>> derivations = new HashMap<>();
    final Map<String, Map<String, String>> derivationInputs = new HashMap<>();
    final Map<String, Map<String, Double>> derivationConstants = new HashMap<>();
    final Map<String, List<TimeseriesData>> timeseries = new HashMap<>();
    final Map<Integer, LHCFill> fills = new HashMap<>();

    /**
     * @throws UncheckedIOException if a file cannot be read; IllegalArgumentException (naming file and line) if a
     *             record is malformed
     */
    public StandInData(Path folder) {
        read(folder, "variables", f -> {
            VariableDataType type = VariableDataType.valueOf(f[1].trim());
            boolean isLong = "long".equalsIgnoreCase(f[2].trim());
            Class<?> nativeType = type == VariableDataType.NUMERIC || type == VariableDataType.VECTOR_NUMERIC
                    ? (isLong ? long.class : double.class) : String.class;
            String size = f.length > 6 ? f[6].trim() : "";
            Variable variable = new Variable.VariableBuilder().setInternalId(variables.size() + 1)
                    .setVariableName(f[0].trim()).setDataType(type).setNativeType(nativeType).setUnit(f[3])
                    .setDescription(f[4]).setVirtual(Boolean.parseBoolean(f[5].trim()))
                    .setVectornumericSize(size.isEmpty() ? null : Integer.valueOf(size))
                    .addLDBdatasource(DatasourceIdentifier.LHCLOG, (long) variables.size() + 1).build();
            variables.put(key(f[0]), variable);
        });
        read(folder, "derivations", f -> derivations.computeIfAbsent(key(f[0]), k -> new ArrayList<>())
                .add(new Derivation(f[1].trim(), time(f[3]), time(f[4]), time(f[5]), Integer.parseInt(f[2].trim()),
                        f.length > 6 ? f[6] : "")));
        read(folder, "derivation-inputs", f -> derivationInputs.computeIfAbsent(key(f[0]), k -> new LinkedHashMap<>())
                .put(f[1].trim(), f[2].trim()));
        read(folder, "derivation-constants", f -> derivationConstants
                .computeIfAbsent(key(f[0]), k -> new LinkedHashMap<>()).put(f[1].trim(), Double.valueOf(f[2].trim())));
        read(folder, "timeseries", f -> {
            Variable variable = variables.get(key(f[0]));
            if (variable == null) {
                throw new IllegalArgumentException("unknown variable " + f[0]);
            }
            timeseries.computeIfAbsent(key(f[0]), k -> new ArrayList<>()).add(point(variable, time(f[1]), f));
        });
        timeseries.values().forEach(points -> points.sort(Comparator.comparing(TimeseriesData::getStamp)));
        read(folder, "fills", f -> fills.put(Integer.valueOf(f[0].trim()),
                new LHCFill(Integer.parseInt(f[0].trim()), time(f[1]), f.length > 2 ? time(f[2]) : null)));
        read(folder, "beammodes", f -> fills.get(Integer.valueOf(f[0].trim())).addBeamMode(
                new BeamMode(BeamModeValue.valueOf(f[1].trim()), time(f[2]), f.length > 3 ? time(f[3]) : null)));
    }

    static String key(String variableName) {
        return variableName.trim().toUpperCase(Locale.ROOT);
    }

    private static TimeseriesData point(Variable variable, Timestamp stamp, String[] f) {
        String value = f.length > 2 ? f[2] : "";
        switch (variable.getVariableDataType()) {
        case NUMERIC:
            return variable.isLong() ? new NumericLongData(stamp, Long.parseLong(value.trim()))
                    : new NumericDoubleData(stamp, number(value));
        case NUMERIC_STATUS:
            return new NumericStatusData(stamp, number(value), f.length > 3 ? f[3] : "");
        case VECTOR_NUMERIC:
            String[] parts = value.split(",");
            return variable.isLong()
                    ? new VectorNumericLongData(stamp, Arrays.stream(parts).mapToLong(p -> Long.parseLong(p.trim())).toArray())
                    : new VectorNumericDoubleData(stamp, Arrays.stream(parts).mapToDouble(StandInData::number).toArray());
        case FUNDAMENTAL:
            return new FundamentalData(stamp, value.trim());
        default:
            return new StringData(stamp, String.join(";", Arrays.copyOfRange(f, 2, Math.max(f.length, 3))));
        }
    }

    private static double number(String text) {
        return text.trim().isEmpty() ? Double.NaN : Double.parseDouble(text.trim());
    }

    private static Timestamp time(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return Timestamp.from(LocalDateTime.parse(text.trim(), TIME).toInstant(ZoneOffset.UTC));
    }

    private static void read(Path folder, String prefix, Consumer<String[]> record) {
        List<Path> files;
        try (Stream<Path> list = Files.list(folder)) {
            files = list.filter(p -> p.getFileName().toString().startsWith(prefix)
                    && p.getFileName().toString().endsWith(".csv")).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path file : files) {
            List<String> lines;
            try {
                lines = Files.readAllLines(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                try {
                    record.accept(line.split(";", -1));
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException(file.getFileName() + " line " + (i + 1) + ": " + e, e);
                }
            }
        }
    }
}
