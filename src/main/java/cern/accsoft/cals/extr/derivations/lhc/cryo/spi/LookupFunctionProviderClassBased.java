package cern.accsoft.cals.extr.derivations.lhc.cryo.spi;

import cern.accsoft.cals.extr.derivations.lhc.cryo.LookupFunctionProvider;
import cern.accsoft.cals.extr.derivations.lhc.cryo.util.MathUtil;
import cern.accsoft.commons.util.value.Pair;

import java.util.TreeMap;

/**
 * Helium properties looked up in tables over temperature (3 to 30 K in 1 K steps) and pressure (1 to 20 bar in 1 bar
 * steps), interpolated bilinearly (and extrapolated linearly outside the tables).
 * <p>
 * APPROXIMATION: the tables are not measured helium data. They are computed from helium as an ideal gas: enthalpy
 * h = cp * T with cp = 5193 J/(kg K) (zero at 0 K, independent of pressure), density rho = P / (R * T) with
 * R = 2077 J/(kg K), and dynamic viscosity mu = 1.99e-5 Pa s * (T / 300 K)^0.7. Real helium departs from this near
 * its saturation line (low temperature, high pressure).
 * <p>
 * Every method takes the temperature in K FIRST and the pressure in Pa SECOND, as cryo V1 passes them (the parameter
 * names in {@link LookupFunctionProvider} say the opposite).
 */
public class LookupFunctionProviderClassBased implements LookupFunctionProvider {

    private static final double HELIUM_CP = 5193; // J/(kg K)
    private static final double HELIUM_R = 2077; // J/(kg K)

    /** Temperature in K to (pressure in Pa to value). */
    private final TreeMap<Double, TreeMap<Double, Double>> enthalpy = new TreeMap<Double, TreeMap<Double, Double>>();
    private final TreeMap<Double, TreeMap<Double, Double>> density = new TreeMap<Double, TreeMap<Double, Double>>();
    private final TreeMap<Double, TreeMap<Double, Double>> viscosity = new TreeMap<Double, TreeMap<Double, Double>>();

    public LookupFunctionProviderClassBased() {
        for (double t = 3; t <= 30; t++) {
            TreeMap<Double, Double> h = new TreeMap<Double, Double>();
            TreeMap<Double, Double> rho = new TreeMap<Double, Double>();
            TreeMap<Double, Double> mu = new TreeMap<Double, Double>();
            for (double bar = 1; bar <= 20; bar++) {
                double p = MathUtil.barToPascal(bar);
                h.put(p, HELIUM_CP * t);
                rho.put(p, p / (HELIUM_R * t));
                mu.put(p, 1.99e-5 * Math.pow(t / 300, 0.7));
            }
            enthalpy.put(t, h);
            density.put(t, rho);
            viscosity.put(t, mu);
        }
    }

    /** Helium enthalpy in J/kg at temperature t (K) and pressure p (Pa). */
    @Override
    public double getH1(double t, double p) {
        return lookup(enthalpy, t, p);
    }

    /** Helium enthalpy in J/kg at temperature t (K) and pressure p (Pa). */
    @Override
    public double getH3(double t, double p) {
        return lookup(enthalpy, t, p);
    }

    /** Helium density in kg/m3 at temperature t (K) and pressure p (Pa). */
    @Override
    public double getRho(double t, double p) {
        return lookup(density, t, p);
    }

    /** Helium dynamic viscosity in Pa s at temperature t (K) and pressure p (Pa). */
    @Override
    public double getNu(double t, double p) {
        return lookup(viscosity, t, p);
    }

    private static double lookup(TreeMap<Double, TreeMap<Double, Double>> table, double t, double p) {
        Pair<Double, Double> ts = MathUtil.findInterpolationInterval(table, t);
        TreeMap<Double, Double> row1 = table.get(ts.getFirst());
        TreeMap<Double, Double> row2 = table.get(ts.getSecond());
        Pair<Double, Double> ps = MathUtil.findInterpolationInterval(row1, p);
        return MathUtil.bilinearInterpolation(t, p, ts.getFirst(), ps.getFirst(), ts.getSecond(), ps.getSecond(),
                row1.get(ps.getFirst()), row2.get(ps.getFirst()), row1.get(ps.getSecond()), row2.get(ps.getSecond()));
    }

}
