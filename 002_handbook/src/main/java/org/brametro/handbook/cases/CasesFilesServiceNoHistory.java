/*
 * Maps a picture id to pictures/CASE.EXT under a root folder with no versions. Presence is checked
 * under storeRootFolder, and listing scans the pictures folder for the format's extension and
 * strips it to recover each case name.
 */
package org.brametro.handbook.cases;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.brametro.handbook.domain.files.PicFormat;
import org.brametro.handbook.service.impl.db.HandbookFilesServiceNoHistory;

/**
 * The case pictures, read from <code>pictures/CASE.EXT</code> under the store folder.
 */
public class CasesFilesServiceNoHistory extends HandbookFilesServiceNoHistory<CasesPictureId, PicFormat>
{
	private static final String PICTURES_FOLDER = "pictures";

	@Override
	protected File getFilePath(File rootFolder, CasesPictureId id)
	{
		// Unlike the versioned service, the case name is used as it is, without safeFilename.
		return new File(new File(rootFolder, PICTURES_FOLDER), id.getCaseName() + "." + id.getFileType().getExtension());
	}

	@Override
	public boolean isFilePresent(CasesPictureId id)
	{
		return getFilePath(storeRootFolder, id).isFile();
	}

	@Override
	protected Map<CasesPictureId, File> getAllFilesImpl(File rootFolder, PicFormat type)
	{
		Map<CasesPictureId, File> r = new HashMap<>();
		String suffix = "." + type.getExtension();
		// listFiles returns null when the folder is missing or unreadable, which gives an empty
		// map. The endsWith match is case-sensitive.
		File[] files = new File(rootFolder, PICTURES_FOLDER).listFiles((dir, name) -> name.endsWith(suffix));
		if (files != null)
		{
			for (File f : files)
			{
				String name = f.getName();
				// E.g. "LEU-1.png" with suffix ".png" gives the case name "LEU-1".
				r.put(new CasesPictureId(name.substring(0, name.length() - suffix.length()), type), f);
			}
		}
		return r;
	}
}
