/*
 * HandbookFile variant that also carries an integer temp key and reports isTemp() as true. Its
 * equality and hash both combine the inherited file ID with the temp key.
 */
package org.brametro.handbook.domain.files;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Handbook file currently in a temp dir.
 * Features
 *   - Contains the {@link #tempKey} field, holding the temp key of the file
 */
public class HandbookFileTemp<ID extends HandbookFileId<?>> extends HandbookFile<ID>
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final int tempKey;

	//==================================================================================================================
	//                                 HandbookFileTemp
	//==================================================================================================================

	public HandbookFileTemp(ID handbookFileId, int tempKey)
	{
		super(handbookFileId);
		this.tempKey = tempKey;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		else if (!(obj instanceof HandbookFileTemp<?>))
		{
			return false;
		}
		else
		{
			final HandbookFileTemp<?> o = (HandbookFileTemp<?>) obj;
			// Both the inherited file ID and the temp key must match, and the object must itself
			// be a HandbookFileTemp.
			return super.equals(obj) && tempKey == o.tempKey;
		}
	}

	@Override
	public int hashCode()
	{
		// Adds the weighted key to the ID hash. Example: an ID hash of 7 and a temp key of 3 give
		// 7 + 31 * 3 = 100.
		return super.hashCode() + 31 * tempKey;
	}

	@Override
	public String toString()
	{
		return new StringBuilder("HandbookFileTemp[")//
				.append("key=").append(tempKey)//
				.append(';').append(getFileId())//
				.append(']')//
				.toString();
	}

	public int getTempKey()
	{
		return tempKey;
	}

	@Override
	public boolean isTemp()
	{
		return true;
	}
}
