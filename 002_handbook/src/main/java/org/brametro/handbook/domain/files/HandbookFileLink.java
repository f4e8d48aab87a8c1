/*
 * Abstract FileLink whose value is restricted to a Handbook file ID type. The constructor hands
 * that ID straight to FileLink.
 */
package org.brametro.handbook.domain.files;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.FileLink;

public abstract class HandbookFileLink<ID extends HandbookFileId<?>> extends FileLink<ID>
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	public HandbookFileLink(ID value)
	{
		super(value);
	}
}
