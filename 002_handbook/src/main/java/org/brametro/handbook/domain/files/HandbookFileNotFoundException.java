package org.brametro.handbook.domain.files;

import org.brametro.handbook.HandbookSerialVersionUID;

/** The specified file was not found on this filesystem */
public class HandbookFileNotFoundException extends Exception
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	public HandbookFileNotFoundException(String msg)
	{
		super(msg);
	}

	public HandbookFileNotFoundException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
