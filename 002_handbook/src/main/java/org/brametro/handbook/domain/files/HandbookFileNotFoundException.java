package org.brametro.handbook.domain.files;

/** The specified file was not found on this filesystem */
public class HandbookFileNotFoundException extends Exception
{
	public static final long serialVersionUID = 3048450144849904170L;

	public HandbookFileNotFoundException(String msg)
	{
		super(msg);
	}

	public HandbookFileNotFoundException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
