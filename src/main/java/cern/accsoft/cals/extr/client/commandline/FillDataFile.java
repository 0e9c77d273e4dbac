package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.filldata.BeamMode;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;

import java.util.ArrayList;
import java.util.List;

/**
 * A fill: its number, start and end, then its beam modes in order with their start and end. An open
 * end is left empty.
 */
public class FillDataFile extends DataFile {

	private LHCFill fill;

	public FillDataFile(LoggingTimeZone timeZone) {
		super(timeZone);
	}

	public void setFill(LHCFill fill) {
		this.fill = fill;
	}

	@Override
	protected List<List<String>> rows() {
		List<List<String>> rows = new ArrayList<List<String>>();
		rows.add(row("Fill", "Start (" + timeZone.getSymbol() + ")", "End (" + timeZone.getSymbol() + ")"));
		rows.add(row(String.valueOf(fill.getFillNumber()), formatStamp(fill.getStartTime()),
				formatStamp(fill.getEndTime())));
		rows.add(row("Beam mode", "Start (" + timeZone.getSymbol() + ")", "End (" + timeZone.getSymbol() + ")"));
		for (BeamMode beamMode : fill.getBeamModes())
			rows.add(row(beamMode.getBeamModeValue().toString(), formatStamp(beamMode.getStartTime()),
					formatStamp(beamMode.getEndTime())));
		return rows;
	}
}
