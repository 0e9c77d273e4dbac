package cern.japc;

import java.io.Serializable;

/**
 * Header of an acquired value: the selector it was acquired for and how it was delivered.
 */
public interface ValueHeader extends Serializable {

    Selector getSelector();

    boolean isFirstUpdate();

    boolean isImmediateUpdate();
}
