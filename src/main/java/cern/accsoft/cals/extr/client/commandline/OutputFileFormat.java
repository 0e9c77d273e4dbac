package cern.accsoft.cals.extr.client.commandline;

/**
 * The formats of output files. CSV files are written with OutputAutomator's CSV delimiter, whose
 * default is the separator here; an XLS file is a spreadsheet, printed with tabs.
 */
public enum OutputFileFormat {
	CSV(",", ".csv"), TSV("\t", ".tsv"), XLS("\t", ".xls");

	private final String separator;

	private final String extension;

	private OutputFileFormat(String separator, String extension) {
		this.separator = separator;
		this.extension = extension;
	}

	public String getSeparator() {
		return separator;
	}

	public String getExtension() {
		return extension;
	}
}
