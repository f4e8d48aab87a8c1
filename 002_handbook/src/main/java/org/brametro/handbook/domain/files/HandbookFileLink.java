package org.brametro.handbook.domain.files;

import org.brametro.handbook.domain.FileLink;

public abstract class HandbookFileLink<ID extends HandbookFileId<?>> extends FileLink<ID>
{
	public static final long serialVersionUID = 3048450144849904170L;

	public HandbookFileLink(ID value)
	{
		super(value);
	}
}
