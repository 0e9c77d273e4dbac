package cern.accsoft.cals.extr.derivations.power.to.beam.screen;

import cern.accsoft.cals.extr.derivations.commons.VariableSynonym;

/**
 * Logical names of the input variables needed for the power to beam screen calculation.
 * 
 * They are used in the function initialize() from V1.java
 * 
 */

public enum BeamScreenSynonym implements VariableSynonym {
	/**
	 * Matched by valueOf, so configured synonym names must equal these constants exactly.
	 */
	INT_1, INT_2, E, N1, N2, LEN_1, LEN_2;
}
