// Stand-in for the TI8 concentrator transport (JMS), which serves the TI8 devices and can't be had here. It keeps
// the devices in memory, in the same store as the RDA stand-in.
package cern.macsy.japc.concentration.client;

import cern.japc.ext.cmwrda.RDAParameterFactory;

public class TI8ParameterFactory extends RDAParameterFactory {
}
