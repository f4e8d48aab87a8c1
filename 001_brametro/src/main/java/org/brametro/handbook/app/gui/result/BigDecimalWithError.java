/*
 * A BigDecimal value that carries its (absolute) error, so that a plot can draw its error bar.
 */
package org.brametro.handbook.app.gui.result;

import java.math.BigDecimal;

@SuppressWarnings("serial")
public class BigDecimalWithError extends BigDecimal implements NumberWithError {

	private final BigDecimal error;

	public BigDecimalWithError(BigDecimal value, BigDecimal error) {
		super(value.unscaledValue(), value.scale());
		this.error = error;
	}

	@Override
	public boolean hasError() {
		return error != null;
	}

	@Override
	public BigDecimal bigDecimalError() {
		return error;
	}

	@Override
	public double doubleError() {
		return error.doubleValue();
	}
}
