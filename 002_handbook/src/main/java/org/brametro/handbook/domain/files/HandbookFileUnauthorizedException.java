package org.brametro.handbook.domain.files;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Someone tries to access a Handbook file that he is not permitted to access
 */
public class HandbookFileUnauthorizedException extends Exception
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	public HandbookFileUnauthorizedException(String message)
	{
		super(message);
	}
}
