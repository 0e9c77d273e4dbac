package cern.accsoft.cals.extr.client.commandline;

/**
 * The commands of the command line: DS extracts data sets, FD writes fill data and LD writes the
 * last data before a time.
 */
public enum CommandMethod {
	DS, FD, LD
}
