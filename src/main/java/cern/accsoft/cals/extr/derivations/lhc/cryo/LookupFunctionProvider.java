/*
 * Four property lookups, each taking pressure `P` and temperature `T`.
 */
package cern.accsoft.cals.extr.derivations.lhc.cryo;

public interface LookupFunctionProvider {

    double getH1(double P, double T);

    double getH3(double P, double T);

    double getRho(double P, double T);

    double getNu(double P, double T);

}
