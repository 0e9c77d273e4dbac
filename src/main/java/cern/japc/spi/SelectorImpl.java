/*
 * Holds a selector id, an on-change flag and an optional data filter, and works out a period once
 * from the id when built. Only five exact "periodic.*" ids map to a period; every other id gets
 * -1, so isPeriodic is false for it. Equality and hashing use onChange, id and the filter's string
 * form, and leave the period out. The two setters change onChange and dataFilter, which are part
 * of equals and hashCode, so a selector should not be changed while it is a key in a hash
 * collection.
 */
package cern.japc.spi;

import cern.japc.ParameterValue;
import cern.japc.Selector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a selector class that complies with the naming conventions used by the CMW.
 */
public class SelectorImpl implements Selector {

    private static final long serialVersionUID = 6408858708208900376L;
    private static final Logger LOGGER = LoggerFactory.getLogger(SelectorImpl.class);
    private static final String CMW_PERIODIC_PREFIX = "periodic";
    /**
     * Marks an id with no known period; isPeriodic only checks for a value above zero, so this
     * reads as not periodic.
     */
    private static final int INVALID_PERIOD = -1;
    private final String id;
    private boolean onChange = false;
    private final int period;
    private ParameterValue dataFilter;

    public SelectorImpl(String id) {
        this.id = id;
        // The period is worked out once here, since id is final and cannot change later.
        this.period = calcPeriod(id);
    }

    /**
     * Copy constructor
     *
     * @param selector the selector to copy
     */
    public SelectorImpl(Selector selector) {
        this.id = selector.getId();
        // Takes the period from the source selector instead of recomputing it from the id, so the
        // copy reports the same period as the original.
        this.period = selector.getPeriod();
        this.dataFilter = selector.getDataFilter();
        this.onChange = selector.isOnChange();
    }

    private static final int calcPeriod(String id) {
        if (null == id) {
            return INVALID_PERIOD;
        }
        // This prefix check ignores case, but the matches below do not: "PERIODIC.2sec" gets past
        // this check, matches none of them, logs a warning and gets -1.
        if (!id.toLowerCase().startsWith(CMW_PERIODIC_PREFIX)) {
            return INVALID_PERIOD;
        }
        // For example, "periodic.2sec" gives a period of 2000 milliseconds.
        if ("periodic.2sec".equals(id)) {
            return 2000;
        }
        if ("periodic.4sec".equals(id)) {
            return 4000;
        }
        if ("periodic.16sec".equals(id)) {
            return 16000;
        }
        if ("periodic.64sec".equals(id)) {
            return 64000;
        }
        if ("periodic.256sec".equals(id)) {
            return 256000;
        }

        // cannot recognize selector
        LOGGER.warn("unknown periodic cycleId: " + id);

        return INVALID_PERIOD;
    }

    /*
     * @see cern.japc.Selector#getId()
     */
    @Override
    public String toString() {
        return this.id;
    }

    /**
     * Set the selector type.
     *
     * @param aValue the isOnChange to set (true for on-change selector).
     */
    public void setOnChange(boolean aValue) {
        this.onChange = aValue;
    }

    /*
     * @see cern.japc.Selector#isOnChange()
     */
    @Override
    public boolean isOnChange() {
        return this.onChange;
    }

    /*
     * @see cern.japc.Selector#isPeriodic()
     */
    @Override
    public boolean isPeriodic() {
        return (this.period > 0);
    }

    /*
     * @see cern.japc.Selector#getPeriod()
     */
    @Override
    public int getPeriod() {
        return this.period;
    }

    /*
     * @see cern.japc.Selector#getDataFilter()
     */
    @Override
    public ParameterValue getDataFilter() {
        return this.dataFilter;
    }

    /**
     * Set the data filter.
     *
     * @param aValue the dataFilter to set.
     */
    public void setDataFilter(ParameterValue aValue) {
        this.dataFilter = aValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Only SelectorImpl instances can be equal here; another Selector implementation with the
        // same id is not equal.
        if (!(o instanceof SelectorImpl)) {
            return false;
        }

        SelectorImpl selectorImpl = (SelectorImpl) o;

        if (onChange != selectorImpl.isOnChange()) {
            return false;
        }

        if (this.id != null) {
            if (!id.equals(selectorImpl.getId())) {
                return false;
            }
        } else {
            if (selectorImpl.getId() != null) {
                return false;
            }
        }

        // Data filters are compared by their toString output, so two separate filter objects with
        // the same text count as equal.
        if (this.dataFilter != null) {
            if (selectorImpl.getDataFilter() == null) {
                return false;
            }

            String str = dataFilter.toString();

            if (str != null) {
                return str.equals(selectorImpl.dataFilter.toString());
            } else {
                return selectorImpl.getDataFilter().toString() == null;
            }

        } else {
            return selectorImpl.getDataFilter() == null;
        }
    }

    @Override
    public int hashCode() {
        int hc;
        // Hashes the same three items that equals compares, in the same way: a null id or filter
        // adds a fixed constant instead of a string hash.
        hc = (onChange ? 23 : 31);
        if (this.id == null) {
            hc = hc * 31 + 37;
        } else {
            hc = hc * 31 + id.hashCode();
        }

        if (this.dataFilter == null) {
            hc = hc * 31 + 41;
        } else {
            String str = dataFilter.toString();
            // A filter whose toString is null adds 43, matching equals, which treats two null
            // strings as equal.
            if (str == null) {
                hc = hc * 31 + 43;
            } else {
                hc = hc * 31 + str.hashCode();
            }
        }
        return hc;
    }

    @Override
    public String getId() {
        return id;
    }
}
