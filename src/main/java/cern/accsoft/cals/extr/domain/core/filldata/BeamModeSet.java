/*
 * Keeps beam modes in an ArrayList in the order they were added, with access by index, size and
 * iteration.
 */
package cern.accsoft.cals.extr.domain.core.filldata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Beam modes in the order they were added.
 */
public class BeamModeSet implements Iterable<BeamMode>, Serializable {

    private static final long serialVersionUID = 1L;

    private final List<BeamMode> beamModes = new ArrayList<>();

    public void addBeamMode(BeamMode beamMode) {
        // Duplicates and null are kept as given.
        beamModes.add(beamMode);
    }

    public BeamMode getBeamMode(int index) {
        // An index outside 0 to size() - 1 throws IndexOutOfBoundsException.
        return beamModes.get(index);
    }

    public int size() {
        return beamModes.size();
    }

    @Override
    public Iterator<BeamMode> iterator() {
        // The list's own iterator, so adding modes while iterating makes it fail.
        return beamModes.iterator();
    }
}
