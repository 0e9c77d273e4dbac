package cern.accsoft.cals.extr.domain.core.metadata;

import java.io.Serializable;

/**
 * The named elements of a vector-numeric variable.
 */
public class VectornumericElementsSet implements Serializable {
    private static final long serialVersionUID = 1L;
}
