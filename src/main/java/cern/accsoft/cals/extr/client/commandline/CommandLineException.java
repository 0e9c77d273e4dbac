package cern.accsoft.cals.extr.client.commandline;

/**
 * A command that cannot run as given; it tells which command failed and whether the usage should be
 * shown.
 */
public class CommandLineException extends Exception {

	private static final long serialVersionUID = 1L;

	private final CommandMethod command;

	private final boolean showUsage;

	public CommandLineException(CommandMethod command, String message, boolean showUsage) {
		super(message);
		this.command = command;
		this.showUsage = showUsage;
	}

	public CommandMethod getCommand() {
		return command;
	}

	public boolean isShowUsage() {
		return showUsage;
	}
}
