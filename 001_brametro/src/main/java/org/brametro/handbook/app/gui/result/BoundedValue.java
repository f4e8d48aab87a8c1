package org.brametro.handbook.app.gui.result;

/**
 * A value together with its low and high bounds.
 */
public class BoundedValue {
	
	public final double value;
	public final double lowValue;
	public final double highValue;
	
	/**
	 * Fields are stored as given; lowValue is not checked to be less than or equal to highValue.
	 */
	public BoundedValue(double value, double lowValue, double highValue) {
		this.value = value;
		this.lowValue = lowValue;
		this.highValue = highValue;
	}
}
