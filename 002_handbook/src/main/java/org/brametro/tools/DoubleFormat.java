package org.brametro.tools;

import java.text.DecimalFormat;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Decimal format with grouping and a given range of fraction digits, e.g. (1, 0) shows 1234.56 as
 * "1,234.6" and 2.0 as "2" (in an English locale).
 */
public class DoubleFormat extends DecimalFormat {

	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	public DoubleFormat(int maximumFractionDigits, int minimumFractionDigits) {
		super("#,##0");
		setMaximumFractionDigits(maximumFractionDigits);
		setMinimumFractionDigits(minimumFractionDigits);
	}
}
