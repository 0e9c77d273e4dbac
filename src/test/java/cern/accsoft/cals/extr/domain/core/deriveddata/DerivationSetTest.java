/*
 * Checks Derivation validity bounds, the two version sorts of DerivationSet and its created-before
 * subset. The constructor arguments used are name, validity start, validity end, creation stamp,
 * version and an empty string.
 */
package cern.accsoft.cals.extr.domain.core.deriveddata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DerivationSetTest {

    private static Timestamp at(long ms) {
        return new Timestamp(ms);
    }

    /** Both bounds are valid; a null retirement means no end. */
    @Test
    void derivationValidity() {
        Derivation bounded = new Derivation("a.V1", at(100), at(200), at(0), 1, "");
        // Both ends are inclusive: the stamps 100 and 200 themselves are accepted.
        assertTrue(bounded.isValidFor(at(100)) && bounded.isValidFor(at(200)));
        assertFalse(bounded.isValidFor(at(99)) || bounded.isValidFor(at(201)));
        Derivation open = new Derivation("a.V2", at(100), null, at(0), 2, "");
        // With a null end, a stamp far in the future is still valid, while the start bound still
        // refuses 99.
        assertTrue(open.isValidFor(at(Long.MAX_VALUE / 2)));
        assertFalse(open.isValidFor(at(99)));
    }

    /** Sorting by version both ways, and a strict created-before subset that leaves the set as it was. */
    @Test
    void orderingAndSubSetCreatedBefore() {
        DerivationSet set = new DerivationSet();
        // Added out of version order (2, 3, 1) so each sort has to move elements.
        set.add(new Derivation("a.V2", at(0), null, at(20), 2, ""));
        set.add(new Derivation("a.V3", at(0), null, at(30), 3, ""));
        set.add(new Derivation("a.V1", at(0), null, at(10), 1, ""));
        set.sortByVersionNumberAscending();
        assertEquals(List.of(1, 2, 3), versions(set));
        set.sortByVersionNumberDescending();
        assertEquals(List.of(3, 2, 1), versions(set));
        // V3 was created at exactly 30, so the strict before excludes it, and the subset keeps the
        // descending order just set.
        assertEquals(List.of(2, 1), versions(set.subSetCreatedBefore(at(30))));
        // The subset is a separate set: the original still holds all three.
        assertEquals(3, set.size());
    }

    private static List<Integer> versions(DerivationSet set) {
        return set.stream().map(Derivation::getVersion).collect(Collectors.toList());
    }
}
