package org.brametro.math.units;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Formats a {@link BigDecimalValue} as its number followed by a space and the unit symbol (nothing
 * when the symbol is empty).
 */
public abstract class BigDecimalValueFormat {

	private static final BigDecimalValueFormat PLAIN = new BigDecimalValueFormat() {
		@Override
		protected String formatNumber(BigDecimal value) {
			return value.toPlainString();
		}
	};

	private static final BigDecimalValueFormat SCIENTIFIC = new BigDecimalValueFormat() {
		@Override
		protected String formatNumber(BigDecimal value) {
			// One digit before the point, all significant digits kept: 0.00150 gives "1.50E-3".
			int exponent = value.precision() - value.scale() - 1;
			return value.movePointLeft(exponent).toPlainString() + "E" + exponent;
		}
	};

	/**
	 * All digits, no exponent, e.g. "0.00150 g/cm3".
	 */
	public static BigDecimalValueFormat plain() {
		return PLAIN;
	}

	/**
	 * One digit before the point and all significant digits, e.g. "1.50E-3 g/cm3".
	 */
	public static BigDecimalValueFormat scientific() {
		return SCIENTIFIC;
	}

	/**
	 * Number formatted with a {@link DecimalFormat} pattern in the default locale.
	 */
	public static BigDecimalValueFormat pattern(String pattern) {
		return pattern(pattern, DecimalFormatSymbols.getInstance());
	}

	/**
	 * Number formatted with a {@link DecimalFormat} pattern and symbols.
	 */
	public static BigDecimalValueFormat pattern(String pattern, DecimalFormatSymbols symbols) {
		final DecimalFormat df = new DecimalFormat(pattern, symbols);
		return new BigDecimalValueFormat() {
			@Override
			protected synchronized String formatNumber(BigDecimal value) {
				return df.format(value);
			}
		};
	}

	protected abstract String formatNumber(BigDecimal value);

	public String format(BigDecimalValue bdv) {
		String number = formatNumber(bdv.bigDecimalValue(bdv.getUnit()));
		String symbol = bdv.getUnit().getSymbol();
		return symbol.isEmpty() ? number : number + " " + symbol;
	}
}
