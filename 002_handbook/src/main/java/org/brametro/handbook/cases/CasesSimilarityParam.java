/*
 * Carries the code of the reference case that the similarity services compare every other case
 * against; toString returns only that code.
 */
package org.brametro.handbook.cases;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.similar.SimilarityParam;

/**
 * Cases are compared with a reference case, named by its code.
 */
public class CasesSimilarityParam implements SimilarityParam
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final String referenceCase;

	public CasesSimilarityParam(String referenceCase)
	{
		this.referenceCase = referenceCase;
	}

	public String getReferenceCase()
	{
		return referenceCase;
	}

	@Override
	public String toString()
	{
		return referenceCase;
	}
}
