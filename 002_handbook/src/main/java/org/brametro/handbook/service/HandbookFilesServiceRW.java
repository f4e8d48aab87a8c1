package org.brametro.handbook.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.brametro.handbook.domain.files.HandbookFileId;
import org.brametro.handbook.domain.files.HandbookFileStored;
import org.brametro.handbook.domain.files.HandbookFileTemp;

/**
 * A service to update the files in the handbook files storage.
 */
public interface HandbookFilesServiceRW<ID extends HandbookFileId<?>> extends HandbookFilesServiceR<ID>
{

	/**
	 * Upload a file.
	 * 
	 * <p><b> The returned file is a temporary file.
	 * "confirmUpload" must be called to move it to its final location.
	 * <i>Caller must close the given stream.</i></b></p>
	 * 
	 * @param id the id of the file to upload
	 * @param streamContent content of the files to store. caller must close the stream
	 * @return new temporary file
	 * @throws IOException
	 */
	HandbookFileTemp<ID> upload(ID id, InputStream streamContent) throws IOException;

	/**
	 * Confirmed the upload of a file.
	 * 
	 * <p><b> The file is now placed in the final location </b></p>
	 * 
	 * @param fileTmp the temporary file.
	 * @return new permenant file
	 * @throws IOException
	 */
	List<HandbookFileStored<ID>> confirmUpload(HandbookFileTemp<ID> fileTmp) throws IOException;

	/**
	 * Cancel the upload of a file.
	 * 
	 * <p><b> Temporary file is deleted.</b></p>
	 * 
	 * @param fileTmp the temporary file.
	 * @throws IOException
	 */
	void cancelUpload(HandbookFileTemp<ID> fileTmp) throws IOException;

}
