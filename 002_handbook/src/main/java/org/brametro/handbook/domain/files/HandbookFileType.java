package org.brametro.handbook.domain.files;

import java.io.Serializable;

public interface HandbookFileType extends Serializable
{
	long serialVersionUID = 3048450144849904170L;
}
