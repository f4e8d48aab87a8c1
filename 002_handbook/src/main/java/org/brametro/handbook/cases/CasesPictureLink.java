package org.brametro.handbook.cases;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.files.HandbookFileLink;

/**
 * A result cell linking to the picture of a case.
 */
public class CasesPictureLink extends HandbookFileLink<CasesPictureId>
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	public CasesPictureLink(CasesPictureId value)
	{
		super(value);
	}
}
