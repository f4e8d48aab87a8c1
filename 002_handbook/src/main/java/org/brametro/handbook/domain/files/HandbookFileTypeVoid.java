package org.brametro.handbook.domain.files;

public class HandbookFileTypeVoid implements HandbookFileType
{
	public static final long serialVersionUID = 3048450144849904170L;

	public static final HandbookFileTypeVoid INSTANCE = new HandbookFileTypeVoid();

	private HandbookFileTypeVoid()
	{
	}
}
