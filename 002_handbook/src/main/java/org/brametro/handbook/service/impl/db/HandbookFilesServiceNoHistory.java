/*
 * Resolves handbook files under one configured root folder and hands them out either as a stream
 * or as a File, with subclasses deciding where each ID lives on disk. The root folder is set
 * through the required setter before any lookup. Both download and getFile check the root folder,
 * ask getFilePath for the location, and confirm the file exists. Every one of these failures is
 * reported as HandbookFileNotFoundException. getAllFiles skips these checks and passes the root
 * straight to getAllFilesImpl.
 */
package org.brametro.handbook.service.impl.db;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.brametro.handbook.domain.files.HandbookFile;
import org.brametro.handbook.domain.files.HandbookFileId;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileType;
import org.brametro.handbook.service.HandbookFilesServiceR;
import org.brametro.handbook.service.HandbookFilesServiceRL;
import org.brametro.tools.zip.AutoDecompress;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.transaction.annotation.Transactional;

public abstract class HandbookFilesServiceNoHistory
		<ID extends HandbookFileId<TYPE>,
		TYPE extends HandbookFileType>
		extends ServiceBase
		implements
		HandbookFilesServiceR<ID>,
		HandbookFilesServiceRL<ID, TYPE> {

	/**
	 * Shared by every lookup and set only through setStoreRootFolder; download and getFile
	 * dereference it first, so calling them before the setter throws NullPointerException.
	 */
	protected File storeRootFolder;

	@Required
	public void setStoreRootFolder(File storeRootFolder) {
		this.storeRootFolder = storeRootFolder;
	}

	/**
	 * Maps an ID to a location under rootFolder and may throw when the ID cannot be mapped;
	 * callers, not this method, check that the returned file exists.
	 */
	protected abstract File getFilePath(File rootFolder, ID handbookFileId)
			throws HandbookFileNotFoundException;

	@Override
	public InputStream download(ID handbookFileId)
			throws IOException, HandbookFileNotFoundException {
		// The root checks run in this order so the message names the first problem found: missing,
		// then not a directory, then unreadable.
		if (!storeRootFolder.exists()) {
			throw new HandbookFileNotFoundException(
					"Handbook files folder does not exist : " + storeRootFolder);
		}
		if (!storeRootFolder.isDirectory()) {
			throw new HandbookFileNotFoundException(
					"Handbook files path is not a directory : " + storeRootFolder);
		}
		if (!storeRootFolder.canRead()) {
			throw new HandbookFileNotFoundException(
					"Can't read handbook files folder : " + storeRootFolder);
		}
		File f = getFilePath(storeRootFolder, handbookFileId);
		if (!f.exists()) {
			throw new HandbookFileNotFoundException("File not found : " + f);
		}
		// The caller gets the stream that AutoDecompress builds over f rather than a plain
		// FileInputStream, and must close it.
		AutoDecompress decomp = AutoDecompress.fromFile(f, 65536);
		return decomp.getInputStream();
	}

	@Override
	public InputStream download(HandbookFile<ID> handbookFile)
			throws IOException, HandbookFileNotFoundException {
		// Delegates through getFileId, so the same root and existence checks apply.
		return download(handbookFile.getFileId());
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// HandbookFilesServiceRL
	/////////////////////////////////////////////////////////////////////////////////////

	@Override
	@Transactional(readOnly = true)
	public File getFile(ID handbookFileId) throws HandbookFileNotFoundException {
		// Same checks as download, but the File is returned without being opened, so readability
		// of the file itself is not checked here.
		if (!storeRootFolder.exists()) {
			throw new HandbookFileNotFoundException(
					"Handbook files folder does not exist : " + storeRootFolder);
		}
		if (!storeRootFolder.isDirectory()) {
			throw new HandbookFileNotFoundException(
					"Handbook files path is not a directory : " + storeRootFolder);
		}
		if (!storeRootFolder.canRead()) {
			throw new HandbookFileNotFoundException(
					"Can't read handbook files folder : " + storeRootFolder);
		}
		File f = getFilePath(storeRootFolder, handbookFileId);
		if (!f.exists()) {
			throw new HandbookFileNotFoundException("File not found : " + f);
		}
		return f;
	}

	/**
	 * Receives the configured root folder, which getAllFiles does not check before this call.
	 */
	protected abstract Map<ID, File> getAllFilesImpl(File rootFolder, TYPE type);

	@Override
	@Transactional(readOnly = true)
	public Map<ID, File> getAllFiles(TYPE type) {
		return getAllFilesImpl(storeRootFolder, type);
	}

}
