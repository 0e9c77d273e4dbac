package cern.japc;

import java.io.Serializable;

/**
 * A function given by points (x, y).
 */
public interface DiscreteFunction extends Serializable {

    int size();

    double getX(int index);

    double getY(int index);
}
