package org.brametro.handbook.app.gui.similar;

/**
 * The similarity parameters chosen by the user cannot be used; the message tells the user why.
 */
public class HandbookSimilarException extends Exception
{
	public static final long serialVersionUID = 3048450144849904170L;

	public HandbookSimilarException(String msg)
	{
		super(msg);
	}
}
