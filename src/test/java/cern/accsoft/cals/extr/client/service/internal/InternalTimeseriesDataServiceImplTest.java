/*
 * Runs the timeseries queries of InternalTimeseriesDataServiceImpl against one server started on a
 * free port for the whole class, and checks the values returned from its data. The metadata
 * service comes from ServiceLocator and is then handed to the data service. Each query first looks
 * up its variable by name through that metadata service. Helpers turn clock times into UTC
 * timestamps and turn a result set into its list of string values, which most assertions compare.
 */
package cern.accsoft.cals.extr.client.service.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.server.standin.ExtractionStandInServer;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The data calls against the stand-in server and its shipped data (fill 1000 on 2024-05-01).
 */
class InternalTimeseriesDataServiceImplTest {

    private static ExtractionStandInServer server;
    private static InternalTimeseriesDataServiceImpl service;
    private static MetaDataService metaData;

    @BeforeAll
    static void start() throws Exception {
        server = ExtractionStandInServer.startOnFreePort();
        RequestInfo info = new RequestInfo("test-app", "test-client", DataLocationPreferences.LDB_PRO);
        metaData = ServiceLocator.getService(MetaDataService.class, info);
        // Built directly with raw derivation, and given the metadata service on the next line,
        // after construction.
        service = new InternalTimeseriesDataServiceImpl(DerivationSelection.RAW, null, info);
        service.setMetaDataService(metaData);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Building the instant in UTC keeps the stamps independent of the JVM's default time zone, so
     * at(8, 10) is 08:10 UTC on the day the data covers.
     */
    private static Timestamp at(int hour, int minute) {
        return Timestamp.from(LocalDateTime.of(2024, 5, 1, hour, minute).toInstant(ZoneOffset.UTC));
    }

    /**
     * Takes the first match for the name. The tests pass names in both lower and upper case and
     * get the same data either way.
     */
    private static Variable variable(String name) {
        return metaData.getVariablesWithNameInListofStrings(List.of(name)).getVariable(0);
    }

    /**
     * toStringValue declares a checked NoSuchMethodException, which the forEach lambda cannot
     * throw, so it is rethrown as an AssertionError that fails the test.
     */
    private static List<String> values(TimeseriesDataSet data) {
        List<String> values = new ArrayList<>();
        data.forEach(d -> {
            try {
                values.add(d.toStringValue());
            } catch (NoSuchMethodException e) {
                throw new AssertionError(e);
            }
        });
        return values;
    }

    @Test
    void windowWithLastValueBeforeItAndWindowOrLast() {
        Variable beam1 = variable("beam1:intensity");
        assertEquals(List.of("110.0", "120.0", "130.0"), values(service.getDataInTimeWindow(beam1, at(8, 0), at(8, 20))));
        // The window starts at 08:05, after the 110 sample at 08:00, so that value can only come
        // from the look-back; the next assertion checks that it keeps its own 08:00 stamp.
        TimeseriesDataSet withLast = service
                .getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(beam1, at(8, 5), at(8, 20));
        assertEquals(List.of("110.0", "120.0", "130.0"), values(withLast));
        assertEquals(at(8, 0), withLast.get(0).getStamp());
        // an empty window gives the last value before it, if within the interval
        assertEquals(List.of("110.0"), values(service.getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(
                beam1, at(8, 1), at(8, 9), LoggingTimeInterval.HOUR)));
        // The nearest earlier sample is at 08:00, two minutes before 08:02 and so outside a MINUTE
        // interval, which gives an empty result; with HOUR above, the same sample was returned.
        assertEquals(List.of(), values(service.getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(beam1,
                at(8, 2), at(8, 9), LoggingTimeInterval.MINUTE)));
    }

    @Test
    void fixedIntervalsWithAndWithoutTheValueBeforeTheWindow() {
        // Five-minute steps from 08:05 to 08:25 inclusive give five values, with 08:15 and 08:25
        // repeating the value last seen, 120 and 130.
        TimescalingProperties fiveMinutes = TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.REPEAT,
                (short) 5, LoggingTimeInterval.MINUTE);
        // the first step repeats the value before the window
        assertEquals(List.of("110.0", "120.0", "120.0", "130.0", "130.0"), values(service.getDataInFixedIntervals(
                variable("BEAM1:INTENSITY"), at(8, 5), at(8, 25), fiveMinutes)));
        // Two 20-minute steps from 08:00 to 08:30; the first, 115, is the mean of the 110 and 120
        // samples.
        TimescalingProperties avg = TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.AVG, (short) 20,
                LoggingTimeInterval.MINUTE);
        assertEquals(List.of("115.0", "135.0"), values(service.getDataInFixedIntervals(variable("BEAM1:INTENSITY"),
                at(8, 0), at(8, 30), avg)));
    }

    @Test
    void filteredAlignedAndMultiColumn() {
        VariableSet cycles = new VariableSet();
        cycles.addVariable(variable("INJECTOR:CYCLE"));
        // Filtering by the fundamental variable in the set keeps only the values 32, 35 and 38 of
        // the window.
        TimeseriesDataSet filtered = service.getDataInTimeWindowFilteredByFundamentals(variable("INJECTOR:INTENSITY"),
                at(8, 20), at(8, 30), cycles);
        assertEquals(List.of("32.0", "35.0", "38.0"), values(filtered));

        TimeseriesDataSet driving = service.getDataInTimeWindow(variable("BEAM1:INTENSITY"), at(8, 0), at(8, 30));
        // Gives one BEAM2 value for each of the four BEAM1 stamps. At 08:10, where BEAM2 has no
        // sample of its own (see the null below), the earlier 200 is carried forward.
        TimeseriesDataSet aligned = service.getDataAlignedToTimestamps(variable("BEAM2:INTENSITY"), driving);
        assertEquals(List.of("200.0", "200.0", "205.0", "205.0"), values(aligned));
        assertEquals(at(8, 10), aligned.get(1).getStamp());

        VariableSet both = new VariableSet();
        both.addVariable(variable("BEAM1:INTENSITY"));
        both.addVariable(variable("BEAM2:INTENSITY"));
        // The table has one row per stamp, three here, and a variable with no sample at a row's
        // stamp gives null there, as BEAM2 does at 08:10; the filter argument is null.
        MultiColumnTimeseriesDataSet table = service.getMultiColumnDataInTimeWindowFiltered(both, at(8, 0),
                at(8, 20), null);
        assertEquals(3, table.size());
        assertNull(table.getData(at(8, 10), "BEAM2:INTENSITY"));
        assertEquals(at(8, 20), table.getData(at(8, 20), "BEAM2:INTENSITY").getStamp());
    }

    @Test
    void lastValueBeforeTimeWithinDefaultOrGivenInterval() throws Exception {
        Variable beam1 = variable("BEAM1:INTENSITY");
        assertEquals(110, service.getLastDataPriorToTimestampWithinDefaultInterval(beam1, at(8, 5)).getDoubleValue());
        // The 120 sample stamped exactly 08:10 is passed over because only strictly earlier values
        // count, so 110 is returned.
        assertEquals(110, service.getLastDataPriorToTimestampWithinUserInterval(beam1, at(8, 10),
                LoggingTimeInterval.HOUR).getDoubleValue());
        // 08:00 is five minutes before 08:05, beyond one MINUTE, so the result is null.
        assertNull(service.getLastDataPriorToTimestampWithinUserInterval(beam1, at(8, 5), LoggingTimeInterval.MINUTE));
        // The default interval reaches back exactly one DAY: a query one day after the 12:00
        // sample, whose value is 0, still finds it, and one millisecond later finds nothing.
        long lastStamp = at(12, 0).getTime();
        assertEquals(0, service.getLastDataPriorToTimestampWithinDefaultInterval(beam1,
                new Timestamp(lastStamp + LoggingTimeInterval.DAY.getTimeMs())).getDoubleValue());
        assertNull(service.getLastDataPriorToTimestampWithinDefaultInterval(beam1,
                new Timestamp(lastStamp + LoggingTimeInterval.DAY.getTimeMs() + 1)));
    }
}
