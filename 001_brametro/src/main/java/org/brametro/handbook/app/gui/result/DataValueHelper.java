package org.brametro.handbook.app.gui.result;

import static java.lang.Math.abs;
import static org.brametro.math.units.Unit.PERCENT;

import org.brametro.handbook.domain.DataValue;
import org.brametro.math.units.Unit;

/**
 * Helper class. Computes the values and bounds to be displayed.
 * 
 */
public class DataValueHelper {
	
	private final Unit unit;
	private final Integer sigmaPlot;
	
	private double value;
	private double lowBoundValue;
	private double highBoundValue;
	
	public DataValueHelper(DataValue dv, Unit unit, Integer sigmaPlot) {
		super();
		this.unit = unit;
		this.sigmaPlot = sigmaPlot;
		if (dv.getError() != null) {
			// An error in a percent-compatible unit is taken as relative; any other unit is taken
			// as absolute and converted to the target unit.
			if (dv.getError().getUnit().isHomogeneous(PERCENT)) {
				initFromPercentageDataValue(dv);
			} else {
				initFromAbsoluteDataValue(dv);
			}
		} else {
			// With no error, both bounds collapse onto the value, so the range is 0.
			this.value = dv.getValue().doubleValue(unit);
			this.lowBoundValue = value;
			this.highBoundValue = value;
		}
	}
	
	private void initFromAbsoluteDataValue(DataValue dv) {
		init(
				dv.getValue().doubleValue(unit),
				(dv.getError() != null) ? dv.getError().doubleValue(unit) : 0,
				dv.getConfidence());
	}
	
	private void initFromPercentageDataValue(DataValue dv) {
		double val = dv.getValue().doubleValue(unit);
		double percent = (dv.getError() != null) ? dv.getError().doubleValue(PERCENT) : 0;
		init(
				val,
				val * percent / 100,
				dv.getConfidence());
	}
	
	private void init(double value, double error, Integer confidence) {
		init(value, error, error, confidence);
	}
	
	/**
	 * Set values given value and errors.
	 * 
	 * @param value value according to the desired unit
	 * @param negativeError negative error according to the desired unit
	 * @param positiveError positive error according to the desired unit
	 * @param confidence value 0 means unknown
	 */
	private void init(double value, double negativeError, double positiveError, Integer confidence) {
		this.value = value;
		// A null or zero sigma or confidence skips scaling and avoids dividing by zero.
		if (sigmaPlot == null || confidence == null || sigmaPlot == 0 || confidence == 0) {
			this.lowBoundValue = value - negativeError;
			this.highBoundValue = value + positiveError;
		} else {
			// The error is rescaled from its confidence level to the plotted sigma, e.g. sigmaPlot
			// 2 and confidence 1 give k = 2, so 10±1 gives bounds of 8 and 12.
			double k = (double) sigmaPlot / confidence;
			this.lowBoundValue = value - negativeError * k;
			this.highBoundValue = value + positiveError * k;
		}
	}
	
	public double getValue() {
		return value;
	}
	
	public double getLowBoundValue() {
		return lowBoundValue;
	}
	
	public double getHighBoundValue() {
		return highBoundValue;
	}
	
	public double getRange() {
		// abs keeps the range non-negative even if the bounds come out reversed, for example from
		// a negative value with a percent error.
		return abs(highBoundValue - lowBoundValue);
	}
	
	/**
	 * @return a BoundedValue object holding the value and its bounds
	 */
	public BoundedValue getBoundedValue() {
		return new BoundedValue(value, lowBoundValue, highBoundValue);
	}
}
