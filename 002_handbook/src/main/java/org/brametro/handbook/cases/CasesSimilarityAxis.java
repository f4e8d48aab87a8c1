package org.brametro.handbook.cases;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.similar.SimilarityAxis;

/**
 * The axes on which cases are compared.
 */
public class CasesSimilarityAxis extends SimilarityAxis
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	/** Fractions of fissions per energy group, per case. */
	public static final CasesSimilarityAxis SPECTRUM = new CasesSimilarityAxis("Neutron spectrum");

	/** k-eff sensitivities per isotope, per calculation (code and library). */
	public static final CasesSimilarityAxis SENSITIVITY = new CasesSimilarityAxis("Sensitivities");

	private CasesSimilarityAxis(String guiLabel)
	{
		super(guiLabel);
	}
}
