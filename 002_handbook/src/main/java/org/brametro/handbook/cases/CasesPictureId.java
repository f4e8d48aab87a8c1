/*
 * An immutable key for a case picture made of its case name and format. equals, hashCode and
 * compareTo all use both fields, so the id works the same as a HashMap key, in sorted sets and
 * across the file services.
 */
package org.brametro.handbook.cases;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.files.HandbookFileId;
import org.brametro.handbook.domain.files.PicFormat;

/**
 * Identifies the picture of a case: the case name and the picture's format.
 */
public class CasesPictureId extends HandbookFileId<PicFormat>
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final String caseName;
	private final PicFormat format;

	public CasesPictureId(String caseName, PicFormat format)
	{
		this.caseName = caseName;
		this.format = format;
	}

	public String getCaseName()
	{
		return caseName;
	}

	@Override
	public PicFormat getFileType()
	{
		return format;
	}

	@Override
	public String toGUIString()
	{
		return "Picture of " + caseName;
	}

	@Override
	public int compareTo(HandbookFileId<PicFormat> o)
	{
		// Casts the other id, so comparing with a different HandbookFileId subclass throws
		// ClassCastException. Ids order by case name, then by the format's own ordering.
		CasesPictureId other = (CasesPictureId) o;
		int r = caseName.compareTo(other.caseName);
		return (r != 0) ? r : format.compareTo(other.format);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Uses instanceof, so a subclass can equal a CasesPictureId.
		if (!(obj instanceof CasesPictureId))
		{
			return false;
		}
		CasesPictureId other = (CasesPictureId) obj;
		// A null caseName makes equals and hashCode throw NullPointerException, so both fields
		// must be set.
		return caseName.equals(other.caseName) && format == other.format;
	}

	@Override
	public int hashCode()
	{
		return caseName.hashCode() * 31 + format.hashCode();
	}

	@Override
	public String toString()
	{
		// The file-name form, e.g. case "LEU-1" with extension png gives "LEU-1.png".
		return caseName + "." + format.getExtension();
	}
}
