package org.brametro.handbook.domain.files;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Handbook file, basically a more-less self-contained tuple containing info about a Handbook file.
 *
 * @param <ID> Type of the ID ( {@link HandbookFileId} ) of the file.
 */
public class HandbookFile<ID extends HandbookFileId<?>> implements Serializable
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final ID fileId;

	//==================================================================================================================
	//                                 HandbookFile
	//==================================================================================================================

	public HandbookFile(ID fileId)
	{
		if (fileId == null)
		{
			throw new IllegalArgumentException("fileId is null");
		}

		this.fileId = fileId;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		else if (!(obj instanceof HandbookFile<?>))
		{
			return false;
		}
		else
		{
			final HandbookFile<?> o = (HandbookFile<?>) obj;
			return fileId.equals(o.fileId);
		}
	}

	@Override
	public int hashCode()
	{
		return fileId.hashCode();
	}

	@Override
	public String toString()
	{
		return new StringBuilder("HandbookFile[")//
				.append(fileId)//
				.append(']')//
				.toString();
	}

	public ID getFileId()
	{
		return fileId;
	}

	public boolean isStored()
	{
		return false;
	}

	/**
	 * @return True if file is still in a temp location, false if it is in the final location.
	 */
	public boolean isTemp()
	{
		return false;
	}
}
