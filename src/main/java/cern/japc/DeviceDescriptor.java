package cern.japc;

import java.io.Serializable;

/**
 * Describes a device, as known by the directory.
 */
public interface DeviceDescriptor extends Serializable {

    String getExtraCharacteristic(String characteristicName);

    String getHostName();

    boolean isCycleDependent();

    /**
     * @return 1 FESA, 2 GM, 3 SLEQUIP, 4 BISCOTO, 9 undefined
     */
    int getImplementation();

    String getControlProperty();

    String getResetProperty();

    String getStatusProperty();

    String getDescription();

    String getFamilyName();

    String getTgmName();

    String getLogicalLocation();
}
