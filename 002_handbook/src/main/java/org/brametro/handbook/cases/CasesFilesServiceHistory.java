/*
 * Stores case pictures with versions on top of the database file service: a hb_case_pictures row
 * per case, format and version gives a key into the final files table, and one row is flagged
 * active. A single lookup first takes getActiveVersionId, then getFileKey for that version.
 * getAllFiles skips both and joins the active rows straight to the final table. Every stored file
 * goes in one pictures folder, with a name built from the case name.
 */
package org.brametro.handbook.cases;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.PicFormat;
import org.brametro.handbook.service.impl.db.HandbookFilesServiceHistory;

/**
 * The case pictures with their versions: <code>hb_case_pictures</code> gives, per case and format,
 * each version's key in the final files table and which version is active.
 */
public class CasesFilesServiceHistory extends HandbookFilesServiceHistory<CasesPictureId, PicFormat>
{
	/**
	 * Public. It is also used in the join of getAllFiles, so the base class and the query read the
	 * same table.
	 */
	public static final String TABLE_FINAL = "hb_files_final";
	public static final String FINAL_FOLDER = "final";

	private static final String PICTURES_FOLDER = "pictures";

	public CasesFilesServiceHistory()
	{
		// Names of the final and temporary file tables and of the sequence for each, in the order
		// the base constructor takes them.
		super(TABLE_FINAL, "hb_files_temp", "hb_files_final_seq", "hb_files_temp_seq");
	}

	@Override
	protected boolean useGZipCompression(CasesPictureId id)
	{
		// pictures are compressed already
		return false;
	}

	@Override
	protected File idToFolder(File rootFolder, CasesPictureId id)
	{
		// The id is ignored: every version of every picture lands in the same folder.
		return new File(rootFolder, PICTURES_FOLDER);
	}

	@Override
	protected String idToFilename(CasesPictureId id)
	{
		// The case name goes through safeFilename before the extension is added, e.g. a case with
		// format extension png becomes safeFilename(case) + ".png".
		return safeFilename(id.getCaseName()) + "." + id.getFileType().getExtension();
	}

	@Override
	protected int getActiveVersionId(CasesPictureId id) throws HandbookFileNotFoundException
	{
		// pic_format holds the enum constant's name(), so the stored strings must match
		// PicFormat's constant names exactly.
		List<Integer> versions = jdbcTemplate.queryForList(
				"SELECT version_id FROM hb_case_pictures WHERE case_name=? AND pic_format=? AND active=1",
				Integer.class, id.getCaseName(), id.getFileType().name());
		// No active row is reported as not found. With several active rows, the query has no ORDER
		// BY, so the database's first row wins.
		if (versions.isEmpty())
		{
			throw new HandbookFileNotFoundException("No active version of " + id.toGUIString());
		}
		return versions.get(0);
	}

	@Override
	protected int getFileKey(int versionId, CasesPictureId id) throws HandbookFileNotFoundException
	{
		List<Integer> keys = jdbcTemplate.queryForList(
				"SELECT file_key FROM hb_case_pictures WHERE case_name=? AND pic_format=? AND version_id=?",
				Integer.class, id.getCaseName(), id.getFileType().name(), versionId);
		// Same rule as the active version: a missing row throws, and the first of several rows is
		// used.
		if (keys.isEmpty())
		{
			throw new HandbookFileNotFoundException("No version " + versionId + " of " + id.toGUIString());
		}
		return keys.get(0);
	}

	@Override
	public boolean isFilePresent(CasesPictureId id)
	{
		// Presence means a full getFile succeeds; only HandbookFileNotFoundException counts as
		// absent, and any other exception propagates.
		try
		{
			getFile(id);
			return true;
		}
		catch (HandbookFileNotFoundException e)
		{
			return false;
		}
	}

	@Override
	public Map<CasesPictureId, File> getAllFiles(PicFormat type)
	{
		Map<CasesPictureId, File> r = new HashMap<>();
		// Only active rows are listed. The stored file_path is resolved under
		// storeFinalRootFolder, and if a case repeats, the later row replaces the earlier one in
		// the map.
		jdbcTemplate.query("SELECT p.case_name, f.file_path FROM hb_case_pictures p"
				+ " JOIN " + TABLE_FINAL + " f ON f.file_key=p.file_key"
				+ " WHERE p.pic_format=? AND p.active=1",
				rs -> {
					r.put(new CasesPictureId(rs.getString(1), type), new File(storeFinalRootFolder, rs.getString(2)));
				}, type.name());
		return r;
	}
}
