package org.brametro.handbook.domain.files;

import java.io.Serializable;

/**
 * Serializable Handbook file ID, used to identify the file in the system
 */
public abstract class HandbookFileId<TYPE extends HandbookFileType> implements Comparable<HandbookFileId<TYPE>>,
		Serializable
{
	public static final long serialVersionUID = 3048450144849904170L;

	public abstract String toGUIString();

	public abstract TYPE getFileType();
}
