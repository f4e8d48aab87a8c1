package org.brametro.handbook.cases;

import org.brametro.handbook.domain.files.HandbookFileLink;

/**
 * A result cell linking to the picture of a case.
 */
public class CasesPictureLink extends HandbookFileLink<CasesPictureId>
{
	public static final long serialVersionUID = 3048450144849904170L;

	public CasesPictureLink(CasesPictureId value)
	{
		super(value);
	}
}
