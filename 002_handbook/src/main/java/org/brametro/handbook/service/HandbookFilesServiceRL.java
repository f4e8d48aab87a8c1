package org.brametro.handbook.service;

import java.io.File;
import java.util.Map;

import org.brametro.handbook.domain.files.HandbookFileId;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileType;

/**
 * A local service to read files in the handbook files storage.
 */
public interface HandbookFilesServiceRL<ID extends HandbookFileId<TYPE>, TYPE extends HandbookFileType>
{
	/**
	 * Resolves the id to a local file path. It throws rather than returning null when the file is
	 * missing.
	 */
	File getFile(ID id) throws HandbookFileNotFoundException;

	/**
	 * Returns every stored file of the given type, keyed by id.
	 */
	Map<ID, File> getAllFiles(TYPE type);
}
