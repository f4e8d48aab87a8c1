package org.brametro.handbook.domain;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Shows a fraction as a percentage with up to two decimals, e.g. 0.12345 as "12.35%".
 */
public class PercentageFormat extends DecimalFormat {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  public PercentageFormat(Locale locale) {
    super("#,##0.##%", DecimalFormatSymbols.getInstance(locale));
  }

}
