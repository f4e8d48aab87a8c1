package org.brametro.handbook.cases;

import org.brametro.handbook.domain.files.PicFormat;
import org.brametro.handbook.schema.LookupFactory;
import org.brametro.handbook.service.HandbookLookupsService;

/**
 * Builds the picture link of a column holding picture file names: the case name, a dot and the
 * format's extension, e.g. "LEU-LAT-001.png".
 */
public class CasesPictureLinkFactory implements LookupFactory
{
	@Override
	public Comparable<?> newInstance(HandbookLookupsService lookupsService, Object... parameters)
	{
		if (parameters.length != 1)
			throw new IllegalArgumentException(parameters.length + " parameters, one expected");
		if (parameters[0] == null)
			return null;
		String fileName = (String) parameters[0];
		String caseName = fileName.substring(0, fileName.lastIndexOf('.'));
		return new CasesPictureLink(new CasesPictureId(caseName, PicFormat.fromExtension(fileName)));
	}

	@Override
	public Class<?> getColumnClass()
	{
		return CasesPictureLink.class;
	}
}
