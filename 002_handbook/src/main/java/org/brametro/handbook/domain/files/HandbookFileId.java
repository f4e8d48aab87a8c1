package org.brametro.handbook.domain.files;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Serializable Handbook file ID, used to identify the file in the system
 */
public abstract class HandbookFileId<TYPE extends HandbookFileType> implements Comparable<HandbookFileId<TYPE>>,
		Serializable
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	public abstract String toGUIString();

	public abstract TYPE getFileType();
}
