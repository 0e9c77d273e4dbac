package cern.japc.spi.value.simple;

/**
 * Interface for mutable simple value used only by implementation.
 */
public interface UpdatableParameterValue {

	/**
	 * No ordering between minValue and maxValue is enforced by this interface.
	 */
	void setMaxValue(double maxValue);

	void setMinValue(double minValue);

	void setUnit(String unit);

	void setString(String value);

}
