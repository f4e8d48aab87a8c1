package org.brametro.handbook.app.gui.similar;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * The similarity parameters chosen by the user cannot be used; the message tells the user why.
 */
public class HandbookSimilarException extends Exception
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	public HandbookSimilarException(String msg)
	{
		super(msg);
	}
}
