package org.brametro.handbook.domain.files;

/**
 * Someone tries to access a Handbook file that he is not permitted to access
 */
public class HandbookFileUnauthorizedException extends Exception
{
	public static final long serialVersionUID = 3048450144849904170L;

	public HandbookFileUnauthorizedException(String message)
	{
		super(message);
	}
}
