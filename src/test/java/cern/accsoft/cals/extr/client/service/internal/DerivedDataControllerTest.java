package cern.accsoft.cals.extr.client.service.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cern.accsoft.cals.extr.client.service.DerivationExtractionService;
import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.derivations.lhc.cryo.LookupFunctionProvider;
import cern.accsoft.cals.extr.derivations.lhc.cryo.LookupFunctionProviderFactory;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;
import cern.accsoft.cals.extr.domain.core.deriveddata.ApplicableDerivation;
import cern.accsoft.cals.extr.domain.core.deriveddata.DataRequestSet;
import cern.accsoft.cals.extr.domain.core.deriveddata.DataRequestSetFactory;
import cern.accsoft.cals.extr.domain.core.deriveddata.Derivation;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivationSet;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivedData;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSetFactory;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accsoft.cals.extr.domain.exceptions.NewDataRequestedException;
import cern.accsoft.cals.extr.server.standin.ExtractionStandInServer;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleUnaryOperator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Derived data through the derivation plug-ins, against the stand-in server and its shipped data of 2024-05-02
 * (the *-derived.csv files), in the window 10:00:00 to 10:03:00.
 */
class DerivedDataControllerTest {

    /**
     * Compared with Derivation.getClassName() in assertPeriods, so these must match the plug-in
     * class names exactly.
     */
    private static final String BUNCHES = "LHC.BCTFR.A6R4.B1:BUNCH_INTENSITY";
    private static final String V1 = "cern.accsoft.cals.extr.derivations.bctfr.bunchintensity.V1";
    private static final String V2 = "cern.accsoft.cals.extr.derivations.bctfr.bunchintensity.V2";

    private static ExtractionStandInServer server;
    private static RequestInfo info;
    private static MetaDataService metaData;

    @BeforeAll
    static void start() throws Exception {
        server = ExtractionStandInServer.startOnFreePort();
        // Shared by every service built here and by the ServiceLocator lookups.
        info = new RequestInfo("test-app", "test-client", DataLocationPreferences.LDB_PRO);
        metaData = ServiceLocator.getService(MetaDataService.class, info);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * A new service per call, so the selection and reference time never carry over between
     * queries. It needs the metadata service set before any query.
     */
    private static InternalTimeseriesDataServiceImpl service(DerivationSelection selection, Timestamp time) {
        InternalTimeseriesDataServiceImpl service = new InternalTimeseriesDataServiceImpl(selection, time, info);
        service.setMetaDataService(metaData);
        return service;
    }

    private static TimeseriesDataSet window(DerivationSelection selection, Timestamp time, String variable) {
        return service(selection, time).getDataInTimeWindow(variable(variable), at("10:00:00"), at("10:03:00"));
    }

    /**
     * Parses a time of day on 2024-05-02 as UTC, independent of the machine's zone, e.g.
     * "10:00:30" gives 10:00:30Z.
     */
    private static Timestamp at(String time) {
        return Timestamp.from(LocalDateTime.parse("2024-05-02T" + time).toInstant(ZoneOffset.UTC));
    }

    private static Variable variable(String name) {
        return metaData.getVariablesWithNameInListofStrings(List.of(name)).getVariable(0);
    }

    private static List<Timestamp> stamps(TimeseriesDataSet data) {
        List<Timestamp> stamps = new ArrayList<>();
        data.forEach(d -> stamps.add(d.getStamp()));
        return stamps;
    }

    private static double[] values(List<TimeseriesData> data) throws NoSuchMethodException {
        double[] values = new double[data.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = data.get(i).getDoubleValue();
        }
        return values;
    }

    /**
     * The tolerance is relative, 1e-9 of the expected value, so an expected 0 must match exactly.
     */
    private static void assertValues(double[] expected, List<TimeseriesData> data) throws NoSuchMethodException {
        double[] actual = values(data);
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], actual[i], Math.abs(expected[i]) * 1e-9, "point " + i);
        }
    }

    /**
     * The raw vectors: slot 0 1.22e10, slot 1 4e8, slot 20 as given, slot 22 6e8, slot 3563 4e8; the offsets are
     * 2e8 on even slots and 1e8 on odd slots. V1 removes them, adds slot 1 to the bunch above 1e10 in slot 0, and
     * zeroes what is below 5e8; V2 drops slot 1 instead.
     */
    private static double[] corrected(boolean v1, double slot20) {
        // Slot 0 under V1 is 1.22e10 - 2e8 + (4e8 - 1e8) = 1.23e10, and 1.2e10 under V2. Slot 22
        // (6e8 - 2e8 = 4e8) and slot 3563 (4e8 - 1e8 = 3e8) fall below 5e8 and stay 0.
        double[] expected = new double[3564];
        expected[0] = 1.22e10 - 2e8 + (v1 ? 4e8 - 1e8 : 0);
        expected[20] = slot20 - 2e8;
        return expected;
    }

    private static void assertVector(double[] expected, TimeseriesData data) throws NoSuchMethodException {
        // An absolute tolerance of 1 on values around 1e10 allows only floating rounding.
        assertArrayEquals(expected, data.getDoubleValues(), 1);
    }

    private static void assertPeriods(TimeseriesDataSet data, String... classesAndStarts) {
        // The applied periods are only reachable on the implementation class, keyed by variable
        // name. A period with no derivation is recorded as "raw", and each period adds a class and
        // a range entry.
        List<ApplicableDerivation> applied = ((TimeseriesDataSetImpl) data).getDerivationsApplied().get(BUNCHES);
        List<String> actual = new ArrayList<>();
        for (ApplicableDerivation period : applied) {
            actual.add(period.getDerivation() == null ? "raw" : period.getDerivation().getClassName());
            actual.add(period.getStartTime() + "-" + period.getEndTime());
        }
        assertEquals(List.of(classesAndStarts), actual);
    }

    private static String period(String from, String to) {
        return at(from) + "-" + at(to);
    }

    @Test
    void bunchIntensityV1AndV2AsAvailableAtTheTimeOfData() throws Exception {
        // V1 was valid until 10:01:00, V2 (a later version) from before the window
        TimeseriesDataSet data = window(DerivationSelection.AVAILABLE_AT_TIME_OF_DATA, null, BUNCHES);
        assertEquals(List.of(at("10:00:30"), at("10:02:30")), stamps(data));
        assertVector(corrected(true, 8e8), data.get(0));
        assertVector(corrected(false, 9e8), data.get(1));
        // V2 starts one millisecond after V1 ends, so the periods do not overlap and each point is
        // derived once: 10:00:30 under V1 (slot 20 8e8 becomes 6e8), 10:02:30 under V2.
        assertPeriods(data, V1, period("10:00:00", "10:01:00"), V2, period("10:01:00.001", "10:03:00"));
    }

    @Test
    void derivationSelectionsRawBestNowAndBestAtTime() throws Exception {
        TimeseriesDataSet raw = window(DerivationSelection.RAW, null, BUNCHES);
        assertEquals(2, raw.size());
        // RAW returns the stored vectors untouched, offsets and small bunches included.
        assertEquals(1.22e10, raw.get(0).getDoubleValues()[0]);
        assertEquals(4e8, raw.get(1).getDoubleValues()[3563]);
        assertPeriods(raw, "raw", period("10:00:00", "10:03:00"));

        TimeseriesDataSet bestNow = window(DerivationSelection.BEST_NOW, null, BUNCHES);
        assertVector(corrected(false, 8e8), bestNow.get(0));
        assertVector(corrected(false, 9e8), bestNow.get(1));
        assertPeriods(bestNow, V2, period("10:00:00", "10:03:00"));

        // V2 was created on 2024-05-01: before it only V1 exists, which retires in the window, so the rest of the
        // window is raw, and each point comes once
        TimeseriesDataSet partly = window(DerivationSelection.BEST_AT_SPECIFIED_TIME,
                Timestamp.from(Instant.parse("2024-04-01T00:00:00Z")), BUNCHES);
        assertEquals(List.of(at("10:00:30"), at("10:02:30")), stamps(partly));
        assertVector(corrected(true, 8e8), partly.get(0));
        // The second point falls in the raw period, so slot 20 keeps its stored 9e8 with no offset
        // removed.
        assertEquals(9e8, partly.get(1).getDoubleValues()[20]);
        assertPeriods(partly, V1, period("10:00:00", "10:01:00"), "raw", period("10:01:00.001", "10:03:00"));
    }

    /**
     * A plug-in that asks for BEAM2:INTENSITY in its first pass and gives that data back in the next.
     */
    public static class LateRequest implements DerivedData {
        /**
         * Obtained from the factory for this class, the set where derive registers its request and
         * later reads the loaded data under the key "LATE".
         */
        private static final DataRequestSet REQUESTS = DataRequestSetFactory.getInstance(LateRequest.class);
        private Timestamp start;
        private Timestamp end;

        @Override
        public void initialize(Variable variable, Timestamp startTime, Timestamp endTime, Map<String, String> names,
                Map<String, Double> constants) {
            start = startTime;
            end = endTime;
        }

        @Override
        public TimeseriesDataSet derive(int iteration) throws NewDataRequestedException {
            // The first pass only registers BEAM2 over the same window and throws
            // stopAndDeriveAgain. The next pass can then read the data loaded in between.
            if (iteration == 1) {
                REQUESTS.addDataSetRequest("LATE", "BEAM2:INTENSITY", start, end);
                throw NewDataRequestedException.stopAndDeriveAgain();
            }
            return REQUESTS.getTimeseriesData("LATE");
        }

        @Override
        public String getDrivingVariable(Variable variable) {
            return null;
        }
    }

    @Test
    void dataRequestedInADerivationPassIsLoadedForTheNextPass() throws Exception {
        Timestamp from = Timestamp.from(Instant.parse("2024-05-01T08:00:00Z"));
        Timestamp to = Timestamp.from(Instant.parse("2024-05-01T09:00:00Z"));
        Variable beam1 = variable("BEAM1:INTENSITY");
        DerivationSet derivations = new DerivationSet();
        // The plug-in is attached to BEAM1 alone, so the values returned are BEAM2's (200, 205,
        // 210, 215 over 08:00 to 09:00), not BEAM1's.
        derivations.add(new Derivation(LateRequest.class.getName(), from, null, from, 1, "late request"));
        beam1.setDerivations(derivations);
        TimeseriesDataSet data = service(DerivationSelection.BEST_NOW, null).getDataInTimeWindow(beam1, from, to);
        assertArrayEquals(new double[] { 200, 205, 210, 215 }, values(data));
    }

    private static double emittance(double sigma, double beta, double energy) {
        return sigma * sigma / beta * energy * 0.12 / 0.938;
    }

    @Test
    void emittancesFromSigmaAndEnergy() throws Exception {
        // energy 450 from 09:50, 6800 from 10:01:30; a virtual variable asked for RAW is derived all the same
        TimeseriesDataSet bsrts = window(DerivationSelection.RAW, null, "LHC.BSRTS.5R4.B1:BEAM_NORM_EMIT_V");
        assertEquals(List.of(at("10:00:30"), at("10:01:00"), at("10:02:00")), stamps(bsrts));
        // Beta is 200 for this monitor. The 10:02:00 sigma is paired with 6800 because the energy
        // changed at 10:01:30.
        assertValues(new double[] { emittance(1.0, 200, 450), emittance(1.1, 200, 450), emittance(0.9, 200, 6800) },
                bsrts);
        TimeseriesDataSet bws = window(DerivationSelection.BEST_NOW, null, "LHC.BWS.5R4.B1H:NORM_EMIT");
        assertEquals(List.of(at("10:00:15"), at("10:01:45")), stamps(bws));
        assertValues(new double[] { emittance(1.5, 166, 450), emittance(2.0, 166, 6800) }, bws);
    }

    @Test
    void andOrOfBeamPresences() throws Exception {
        // beam 1: 1 from 09:00, 0 from 10:02:00; beam 2: 0 from 09:00, 1 from 10:01:00, 0 from 10:02:30
        TimeseriesDataSet and = window(DerivationSelection.BEST_NOW, null, "LHC:BEAM_PRESENCE_B1_AND_B2");
        // A point is emitted only where the result changes. For AND, 10:00 gives 1 and 0, so 0. At
        // 10:01 beam 2 is 1, so 1. At 10:02 beam 1 drops, so 0. At 10:02:30 it stays 0, so no
        // point.
        assertEquals(List.of(at("10:00:00"), at("10:01:00"), at("10:02:00")), stamps(and));
        assertArrayEquals(new double[] { 0, 1, 0 }, values(and));
        TimeseriesDataSet or = window(DerivationSelection.BEST_NOW, null, "LHC:BEAM_PRESENCE_B1_OR_B2");
        // OR stays 1 from 10:00 until both are 0 at 10:02:30; 10:01 and 10:02 leave it unchanged,
        // so they add no point.
        assertEquals(List.of(at("10:00:00"), at("10:02:30")), stamps(or));
        assertArrayEquals(new double[] { 1, 0 }, values(or));
    }

    @Test
    void highFrequencySamplesFromValueAndTimeVectors() throws Exception {
        TimeseriesDataSet data = window(DerivationSelection.BEST_NOW, null, "LHC.BLM.HF:LOSS");
        // the pair before the window and the last sample after 10:03:00 are left out
        long[] nanos = { 1714644059500000001L, 1714644059750000000L, 1714644060000000250L, 1714644179900000000L };
        List<Timestamp> expected = new ArrayList<>();
        for (long n : nanos) {
            // Instant.ofEpochSecond(0, n) takes the whole count as nanoseconds, and Timestamp
            // keeps them, so stamps are compared to the nanosecond, e.g. the trailing 1 ns of the
            // first.
            expected.add(Timestamp.from(Instant.ofEpochSecond(0, n)));
        }
        assertEquals(expected, stamps(data));
        assertArrayEquals(new double[] { 0.5, 0.6, 0.7, 0.8 }, values(data));
    }

    /**
     * Qbs as cryo V1 works it out, for the constants of loop 09R1_7 (pressures in bar).
     */
    private static double qbs(double p1Bar, double t1, double t2, double t3, double qeh, double opening,
            double p4Bar) {
        LookupFunctionProvider helium = LookupFunctionProviderFactory.getClassBasedProvider();
        double qs = 6.3, r = 35.5, kvMax = 0.39, d = 0.0037, s = 0.0108e-3, roughness = 1e-5, nc = 4, l = 45;
        // Pressures are converted from bar to pascal before the fluid properties are looked up.
        double p1 = p1Bar * 1e5;
        double p4 = p4Bar * 1e5;
        double tMean = (t2 + t3) / 2;
        DoubleUnaryOperator m = p3 -> {
            // Valve flow scales with the opening as r^((opening - 10) / 100). When p4/p3 exceeds
            // 0.42 a subcritical correction applies; otherwise the flow is taken as choked. With
            // p3 near 3 bar, p4 1.3 gives 0.43 (corrected) and p4 1 gives 0.33 (choked).
            double flow = 1.25e-5 * Math.sqrt(p3 * helium.getRho(t3, p3)) * kvMax / r * Math.pow(r, (opening - 10) / 100);
            double x = p4 / p3;
            return x > 0.42 ? flow * 9.57 * Math.pow(x, 1.2) * (1 - Math.pow(x, 0.4)) : flow;
        };
        // Friction factor from the roughness law alone, independent of flow; the loop takes the
        // larger of it and the Reynolds-based one.
        double ffr = 1 / Math.pow(2 * Math.log10(d / (2 * roughness)) + 1.74, 2);
        double p3;
        double next = p1;
        // Fixed-point iteration for p3, starting at p1. It recomputes the flow, the Reynolds
        // number and the pressure drop until p3 changes by at most 1% between passes.
        do {
            p3 = next;
            double flow = m.applyAsDouble(p3);
            double re = flow * d / (nc * s * helium.getNu(tMean, p1));
            // Laminar 64/Re below 3000, a Re^-0.25 law up to 100000, and a Re^-0.237 law above.
            double ffl = re < 3000 ? 64 / re : re < 100000 ? 0.3164 / Math.pow(re, 0.25) : 0.221 / Math.pow(re, 0.237) + 0.0032;
            next = p1 - Math.max(ffl, ffr) * Math.pow(flow / nc, 2) * l / (helium.getRho(tMean, p1) * s * s * d);
        } while (Math.abs((next - p3) / p3) > 0.01);
        // Heat load is flow times the enthalpy rise from inlet to outlet, minus the qs constant
        // and the heater power.
        return m.applyAsDouble(p3) * (helium.getH3(t3, p3) - helium.getH1(t1, p1)) - qs - qeh;
    }

    /**
     * Cryo V1 of loop 09R1_7 on its own, over inputs given by synonym at one stamp.
     */
    private static double derivedQbs(Map<String, Double> inputs) throws Exception {
        // Runs cryo V1 directly, without the service, so inputs can be set to values that the
        // shipped data does not cover.
        Variable loop = variable("09R1_7");
        DerivationExtractionService derivations = ServiceLocator.getService(DerivationExtractionService.class, info);
        Map<String, String> names = derivations.getDerivationVariableNames(loop);
        cern.accsoft.cals.extr.derivations.lhc.cryo.V1 cryo = new cern.accsoft.cals.extr.derivations.lhc.cryo.V1();
        // A zero-length window at 10:00, matching the single point given for each input.
        cryo.initialize(loop, at("10:00:00"), at("10:00:00"), names, derivations.getDerivationConstant(loop));
        DataRequestSet requests = DataRequestSetFactory.getInstance(cryo.getClass());
        try {
            // Each synonym is resolved to its variable name and gets a one-point data set in the
            // request set for V1's class, which derive(1) reads.
            names.forEach((synonym, name) -> {
                TimeseriesDataSet input = TimeseriesDataSetFactory.newTimeseriesDataSet(name);
                input.add(new NumericDoubleData(at("10:00:00"), inputs.get(synonym)));
                requests.get(name).setDataSet(input);
            });
            return cryo.derive(1).get(0).getDoubleValue();
        } finally {
            // Empties the request set even when derive throws, so these hand-made inputs do not
            // reach later derivations through the same set.
            requests.clear();
        }
    }

    @Test
    void cryoHeatLoadOfCoolingLoop() throws Exception {
        // inputs from 09:59 on a one-minute grid: P1 3 bar, T1 4.6 K, T2 8 K, T3 20 K (22 K from 10:01:30), heater
        // 2 W, valve 40 % (8 % from 10:02:30, which gives no flow), P4 1.3 bar
        TimeseriesDataSet data = window(DerivationSelection.BEST_NOW, null, "09R1_7");
        assertEquals(List.of(at("10:00:00"), at("10:01:00"), at("10:02:00"), at("10:03:00")), stamps(data));
        double q20 = qbs(3, 4.6, 8, 20, 2, 40, 1.3);
        // 10:00 and 10:01 share T3 20 K. 10:02 uses 22 K, which applies from 10:01:30.
        assertValues(new double[] { q20, q20, qbs(3, 4.6, 8, 22, 2, 40, 1.3) }, data.subList(0, 3));
        // With the valve at 8% there is no flow, and the derivation reports NaN rather than a
        // number.
        assertEquals(Double.NaN, data.get(3).getDoubleValue());

        // valve 60 %: the flow is fast enough for the roughness law to lead; P4 1.3 bar leaves it subcritical, 1 bar
        // chokes it
        for (double p4 : new double[] { 1.3, 1.0 }) {
            double expected = qbs(3, 4.6, 8, 20, 2, 60, p4);
            // Derived and reference values must agree to 1e-9 relative for both P4 values,
            // covering the subcritical and choked valve branches.
            assertEquals(expected, derivedQbs(Map.of("P1", 3.0, "P3", 3.0, "P4", p4, "T1", 4.6, "T2", 8.0, "T3", 20.0,
                    "QEH", 2.0, "OPERCENT", 60.0)), expected * 1e-9, "P4 " + p4);
        }
    }

    private static double impedance(double length, double intensity, double bunches, double energy) {
        return 4.601e-40 * Math.pow(length / 4, -1.5) * intensity * intensity / bunches
                * Math.sqrt(1.0048 + 0.0003154 * energy);
    }

    private static double synchrotronRadiation(double intensity, double energy) {
        return intensity / 3.2292e14 * 0.33 * 53.4 * Math.pow(energy / 7000, 4);
    }

    private static double totalPower(double intensity1, double energy) {
        // Impedance and synchrotron terms for both beams are summed. Only beam 1's intensity
        // varies; beam 2 is fixed at 2.1e14 with 1.1 ns bunches.
        return impedance(1.2e-9, intensity1, 2000, energy) + impedance(1.1e-9, 2.1e14, 2000, energy)
                + synchrotronRadiation(intensity1, energy) + synchrotronRadiation(2.1e14, energy);
    }

    @Test
    void powerToBeamScreenOfBothBeams() throws Exception {
        // beam 1 intensity 2e14 (1.8e14 from 10:01:30), beam 2 2.1e14, 2000 bunches each, bunch lengths 1.2 ns and
        // 1.1 ns, energy 450 (6800 from 10:01:30), on a one-minute grid
        TimeseriesDataSet data = window(DerivationSelection.BEST_NOW, null, "LHC.QBS_CALCULATED_ARC.TOTAL");
        assertEquals(List.of(at("10:00:00"), at("10:01:00"), at("10:02:00"), at("10:03:00")), stamps(data));
        // Intensity and energy both change at 10:01:30, so 10:02 and 10:03 use 1.8e14 at 6800
        // while 10:00 and 10:01 use 2e14 at 450.
        assertValues(new double[] { totalPower(2e14, 450), totalPower(2e14, 450), totalPower(1.8e14, 6800),
                totalPower(1.8e14, 6800) }, data);
    }

    @Test
    void derivedVariableInFixedIntervalsIsDerivedThenScaled() throws Exception {
        // REPEAT over one-minute buckets: each grid stamp carries the last derived value at or
        // before it.
        TimescalingProperties minute = TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.REPEAT, (short) 1,
                LoggingTimeInterval.MINUTE);
        TimeseriesDataSet data = service(DerivationSelection.BEST_NOW, null).getDataInFixedIntervals(
                variable("LHC.BSRTS.5R4.B1:BEAM_NORM_EMIT_V"), at("10:00:00"), at("10:03:00"), minute);
        assertEquals(List.of(at("10:00:00"), at("10:01:00"), at("10:02:00"), at("10:03:00")), stamps(data));
        // 10:00 repeats the emittance derived at 09:59 (sigma 1.2), before the window
        assertValues(new double[] { emittance(1.2, 200, 450), emittance(1.1, 200, 450), emittance(0.9, 200, 6800),
                emittance(0.9, 200, 6800) }, data);
    }
}
