/*
 * HandbookFile variant that also carries an integer file key and reports isStored() as true. Its
 * equality and hash both combine the inherited file ID with that key.
 */
package org.brametro.handbook.domain.files;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Handbook file stored in the file storage engine.
 */
public class HandbookFileStored<ID extends HandbookFileId<?>> extends HandbookFile<ID>
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final int fileKey;

	//==================================================================================================================
	//                                 HandbookFileStored
	//==================================================================================================================

	public HandbookFileStored(ID handbookFileId, int fileKey)
	{
		super(handbookFileId);
		this.fileKey = fileKey;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		else if (!(obj instanceof HandbookFileStored<?>))
		{
			return false;
		}
		else
		{
			final HandbookFileStored<?> o = (HandbookFileStored<?>) obj;
			// Both the inherited file ID and the key must match, and the object must itself be a
			// HandbookFileStored.
			return super.equals(obj) && fileKey == o.fileKey;
		}
	}

	@Override
	public int hashCode()
	{
		// Adds the weighted key to the ID hash. Example: an ID hash of 10 and a key of 2 give 10 +
		// 31 * 2 = 72.
		return super.hashCode() + 31 * fileKey;
	}

	@Override
	public String toString()
	{
		return new StringBuilder("HandbookFileStored[")//
				.append("key=").append(fileKey)//
				.append(';').append(getFileId())//
				.append(']')//
				.toString();
	}

	public int getFileKey()
	{
		return fileKey;
	}

	@Override
	public boolean isStored()
	{
		return true;
	}
}
