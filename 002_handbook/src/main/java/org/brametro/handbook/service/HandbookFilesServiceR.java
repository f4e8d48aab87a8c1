package org.brametro.handbook.service;

import java.io.IOException;
import java.io.InputStream;

import org.brametro.handbook.domain.files.HandbookFile;
import org.brametro.handbook.domain.files.HandbookFileId;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileUnauthorizedException;

/**
 * A service to read files in the handbook files storage.
 */
public interface HandbookFilesServiceR<ID extends HandbookFileId<?>>
{

	/**
	 * Reports whether the file exists in storage. It can still throw when the caller may not
	 * access it.
	 */
	boolean isFilePresent(ID id) throws IOException, HandbookFileUnauthorizedException;

	/**
	 * @param id file id.
	 * @return file content. must be closed by the caller
	 * <p><b> Caller must close the returned stream.</b></p>
	 */
	InputStream download(ID id) throws IOException, HandbookFileNotFoundException, HandbookFileUnauthorizedException;

	/**
	 * @param file file info.
	 * @return file content. must be closed by the caller
	 * <p><b> Caller must close the returned stream.</b></p>
	 */
	InputStream download(HandbookFile<ID> file) throws IOException, HandbookFileNotFoundException, HandbookFileUnauthorizedException;

}
