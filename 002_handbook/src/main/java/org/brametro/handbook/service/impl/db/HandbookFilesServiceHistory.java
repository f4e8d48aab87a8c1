/*
 * Stores uploaded files on disk under a "temp" and a "final" root and records each stored file's
 * relative path, sizes, MD5 sums and upload time in a matching temp or final database table. A
 * file goes in through upload, which writes the temp file and its temp row. Then confirmUpload
 * moves the file into the final tree and moves its row into the final table, or cancelUpload
 * deletes both. The download methods and getFile read the stored bytes back, undoing gzip when the
 * id calls for it. Subclasses supply the folder, base filename, compression choice and
 * version-to-key lookup for each id, and setStoreRootFolder must run before any of these calls.
 */
package org.brametro.handbook.service.impl.db;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;
import org.brametro.handbook.domain.files.HandbookFile;
import org.brametro.handbook.domain.files.HandbookFileId;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileStored;
import org.brametro.handbook.domain.files.HandbookFileTemp;
import org.brametro.handbook.domain.files.HandbookFileType;
import org.brametro.handbook.service.HandbookFilesServiceRL;
import org.brametro.handbook.service.HandbookFilesServiceRW;
import org.brametro.tools.BytesToolbox;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.io.BytesCounterOutputStream;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.jdbc.JdbcUpdateAffectedIncorrectNumberOfRowsException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.incrementer.OracleSequenceMaxValueIncrementer;
import org.springframework.transaction.annotation.Transactional;

/**
 * ID is tied to its TYPE so that one concrete subclass serves one family of file ids; the five
 * abstract hooks below are the only id-specific behaviour, everything else works on paths, keys
 * and streams.
 */
public abstract class HandbookFilesServiceHistory<ID extends HandbookFileId<TYPE>, TYPE extends HandbookFileType> extends ServiceBase implements HandbookFilesServiceRW<ID>, HandbookFilesServiceRL<ID, TYPE>
{
	private static final Logger logger = Logger.getLogger(HandbookFilesServiceHistory.class);
	/**
	 * Used for the copy buffer, the buffered download stream and the gzip output buffer.
	 */
	protected final static int BUFFER_SIZE = 64 * 1024;

	/**
	 * Table and sequence names are concatenated into SQL text and sequence lookups; only key
	 * values are bound as parameters.
	 */
	private final String tableNameFinal;
	private final String tableNameTemp;
	private final String sequenceNameFinal;
	private final String sequenceNameTemp;
	/**
	 * Both roots stay null until setStoreRootFolder runs.
	 */
	protected File storeTempRootFolder;
	protected File storeFinalRootFolder;

	/**
	 * Accepts names of the form base + optional ".N" + extension, where N is a positive integer.
	 * With base "doc" and extension ".gz", "doc.gz" is accepted as version 0 and "doc.3.gz" as
	 * version 3, while "doc.0.gz" and "doc.x.gz" are rejected.
	 */
	protected static class VersionsFileNameFilter implements FilenameFilter
	{
		private final String baseFilename;
		private final String extension;

		public VersionsFileNameFilter(String baseFilename, String extension)
		{
			if(baseFilename == null)
			{
				throw new IllegalArgumentException("baseFilename is null");
			}
			if(extension == null)
			{
				throw new IllegalArgumentException("extension is null");
			}
			// An empty extension is allowed; any other extension must start with a dot so that the
			// version suffix can be cut cleanly.
			if(extension.length() > 0 && !extension.startsWith("."))
			{
				throw new IllegalArgumentException("extension must start with '.'");
			}
			this.baseFilename = baseFilename;
			this.extension = extension;
		}

		@Override
		public boolean accept(File dir, String name)
		{
			if(name.startsWith(baseFilename) && name.endsWith(extension))
			{
				String versionSuffix = name.substring(baseFilename.length(), name.length() - extension.length());
				if(versionSuffix.length() == 0)
				{
					return true;
				}
				else if(versionSuffix.matches("\\.[0-9]+"))
				{
					// A matching suffix can still be rejected, because getVersion maps ".0" or
					// ".00" to -1.
					int version = getVersion(name);
					return (version >= 0);
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}

		/**
		 * Unlike accept, this throws when the name lacks the base or the extension. Callers should
		 * pass only names that accept has already let through.
		 */
		public int getVersion(String name)
		{
			if(!name.startsWith(baseFilename))
			{
				throw new IllegalArgumentException("Filename [" + name + "] do not start with baseFilename [" + baseFilename + "]");
			}
			if(!name.endsWith(extension))
			{
				throw new IllegalArgumentException("Filename [" + name + "] do not end with extension [" + extension + "]");
			}
			String versionSuffix = name.substring(baseFilename.length(), name.length() - extension.length());
			if(versionSuffix.length() == 0)
			{
				return 0;
			}
			else if(versionSuffix.matches("\\.[0-9]+"))
			{
				// ".3"
				try
				{
					// A digit run too long for an int makes parseInt fail, which surfaces as an
					// IllegalStateException, also from accept.
					int version = Integer.parseInt(versionSuffix.substring(1));
					return (version <= 0 ? -1 : version);
				}
				catch(NumberFormatException nfEx)
				{
					throw new IllegalStateException("Cannot parse versionSuffix [" + versionSuffix + "]", nfEx);
				}
			}
			else
			{
				// no match
				return -1;
			}
		}
	}

	/**
	 * The file values cover the bytes actually written to disk, which are compressed when gzip is
	 * on. The data values cover the original uncompressed stream.
	 */
	protected static class FileInfos
	{
		private final long fileSize;
		private final byte[] fileMD5;
		private final long dataSize;
		private final byte[] dataMD5;

		public FileInfos(long fileSize, byte[] fileMD5, long dataSize, byte[] dataMD5)
		{
			this.fileSize = fileSize;
			this.fileMD5 = fileMD5;
			this.dataSize = dataSize;
			this.dataMD5 = dataMD5;
		}

		public long getFileSize()
		{
			return fileSize;
		}

		public byte[] getFileMD5()
		{
			return fileMD5;
		}

		public long getDataSize()
		{
			return dataSize;
		}

		public byte[] getDataMD5()
		{
			return dataMD5;
		}
	}

	/**
	 * One row of the temp or final table. The MD5s are kept as hexadecimal text, and the path is
	 * relative to the matching store root.
	 */
	protected static class DbFileInfos
	{
		private final int fileKey;
		private final String path;
		private final long fileSize;
		private final String fileMD5String;
		private final long dataSize;
		private final String dataMD5String;
		private final Date uploadDate;

		public DbFileInfos(int fileKey, String path, long fileSize, String fileMD5String, long dataSize, String dataMD5String, Date uploadDate)
		{
			this.fileKey = fileKey;
			this.path = path;
			this.fileSize = fileSize;
			this.fileMD5String = fileMD5String;
			this.dataSize = dataSize;
			this.dataMD5String = dataMD5String;
			this.uploadDate = uploadDate;
		}

		public int getFileKey()
		{
			return fileKey;
		}

		public String getPath()
		{
			return path;
		}

		public long getFileSize()
		{
			return fileSize;
		}

		public String getFileMD5String()
		{
			return fileMD5String;
		}

		public long getDataSize()
		{
			return dataSize;
		}

		public String getDataMD5String()
		{
			return dataMD5String;
		}

		public Date getUploadDate()
		{
			return uploadDate;
		}
	}

	public HandbookFilesServiceHistory(String tableNameFinal, String tableNameTemp, String sequenceNameFinal, String sequenceNameTemp)
	{
		this.tableNameFinal = tableNameFinal;
		this.tableNameTemp = tableNameTemp;
		this.sequenceNameFinal = sequenceNameFinal;
		this.sequenceNameTemp = sequenceNameTemp;
	}

	/**
	 * Both roots are derived from the one folder, so temp and final files share a parent and a
	 * rename between them is a move within it.
	 */
	@Required
	public void setStoreRootFolder(File storeRootFolder)
	{
		this.storeTempRootFolder = new File(storeRootFolder, "temp");
		this.storeFinalRootFolder = new File(storeRootFolder, "final");
	}

	/**
	 * Also decides the ".gz" or ".dat" extension, so changing this answer for an existing id hides
	 * its earlier files from the version scan.
	 */
	protected abstract boolean useGZipCompression(ID handbookFileId);

	protected abstract File idToFolder(File rootFolder, ID handbookFileId);

	protected abstract String idToFilename(ID handbookFileId);

	/**
	 * Returns the version that the id-only download and getFile serve.
	 */
	protected abstract int getActiveVersionId(ID handbookFileId) throws HandbookFileNotFoundException;

	/**
	 * Maps a version of an id to the file_key of its row in the final table.
	 */
	protected abstract int getFileKey(int versionId, ID handbookFileId) throws HandbookFileNotFoundException;

	@Override
	@Transactional(rollbackFor = IOException.class)
	public HandbookFileTemp<ID> upload(final ID handbookFileId, final InputStream is) throws IOException
	{
		// Temp file for upload
		final File tempFile = generateUniqueFilePath(storeTempRootFolder, handbookFileId);
		// Only this relative path is persisted, and readers later rebuild the absolute path from
		// storeTempRootFolder.
		final String tempFileRelPath = FileToolbox.getRelativePath(storeTempRootFolder, tempFile);
		// Store file to disk
		boolean useGzipCompression = useGZipCompression(handbookFileId);
		// The file is fully written and hashed before any database work starts.
		FileInfos infos = copyAndCompressStream(is, tempFile, useGzipCompression);

		// Save upload infos to db
		OracleSequenceMaxValueIncrementer inc = new OracleSequenceMaxValueIncrementer(datasource, sequenceNameTemp);
		// The sequence value becomes the temp row key. It is also returned inside
		// HandbookFileTemp, and confirmUpload and cancelUpload need it later.
		int tempKey = inc.nextIntValue();
		DbFileInfos tempInfos = new DbFileInfos( //
				tempKey, tempFileRelPath, //
				infos.getFileSize(), StringToolbox.bytesToHexadecimalString(infos.getFileMD5()), //
				infos.getDataSize(), StringToolbox.bytesToHexadecimalString(infos.getDataMD5()), //
				new Date(System.currentTimeMillis()));
		storeDbFileInfos(tableNameTemp, tempInfos);
		return new HandbookFileTemp<>(handbookFileId, tempKey);
	}

	/**
	 * Returns a single stored entry carrying the new final key.
	 */
	@Override
	@Transactional(rollbackFor = IOException.class)
	public List<HandbookFileStored<ID>> confirmUpload(final HandbookFileTemp<ID> handbookFileTemp) throws IOException
	{
		// Load Temp File info from db
		DbFileInfos tempInfos = loadDBFileInfos(tableNameTemp, handbookFileTemp.getTempKey());
		// Check temp file
		File tempFile = new File(storeTempRootFolder, tempInfos.getPath());
		if(!tempFile.exists())
		{
			throw new FileNotFoundException("Temp file [" + tempFile + "] not found (key=" + handbookFileTemp.getTempKey() + ")");
		}
		if(!tempFile.canRead())
		{
			throw new IOException("Can't read Temp file [" + tempFile + "] (key=" + handbookFileTemp.getTempKey() + ")");
		}
		// Pick final file path
		File finalFile = generateUniqueFilePath(storeFinalRootFolder, handbookFileTemp.getFileId());
		String finalFileRelPath = FileToolbox.getRelativePath(storeFinalRootFolder, finalFile);
		if(finalFile.exists())
		{
			throw new IOException("Final file [" + finalFile + "] already exist (Temp key=" + handbookFileTemp.getTempKey() + ")");
		}
		// Make sure parent folders exists
		makeParentFolders(finalFile);
		// Move temp file to final filename
		boolean success = tempFile.renameTo(finalFile);
		if(!success)
		{
			throw new IOException("Cannot rename Temp file [" + tempFile + "] to Final file [" + finalFile + "]");
		}
		logger.info(String.format("Moved %s to %s", tempFile.toString(), finalFile.toString()));

		// Update db (copy infos from temp to final)
		OracleSequenceMaxValueIncrementer inc = new OracleSequenceMaxValueIncrementer(datasource, sequenceNameFinal);
		int finalKey = inc.nextIntValue();
		DbFileInfos finalInfos = new DbFileInfos( //
				finalKey, finalFileRelPath, //
				tempInfos.getFileSize(), tempInfos.getFileMD5String(), //
				tempInfos.getDataSize(), tempInfos.getDataMD5String(), //
				tempInfos.getUploadDate());
		storeDbFileInfos(tableNameFinal, finalInfos);
		// Removing the temp row after the final insert, in the same transaction, means a failure
		// in either step rolls back both rows.
		deleteDbFileInfos(tableNameTemp, tempInfos.getFileKey());
		return Collections.singletonList(new HandbookFileStored<>(handbookFileTemp.getFileId(), finalKey));
	}

	@Override
	@Transactional(rollbackFor = IOException.class)
	public void cancelUpload(final HandbookFileTemp<ID> handbookFileTemp) throws IOException
	{
		// Load Temp File info from db
		DbFileInfos tempInfos = loadDBFileInfos(tableNameTemp, handbookFileTemp.getTempKey());
		// Check temp file
		File tempFile = new File(storeTempRootFolder, tempInfos.getPath());
		if(!tempFile.exists())
		{
			throw new FileNotFoundException("Temp file [" + tempFile + "] not found (key=" + handbookFileTemp.getTempKey() + ")");
		}
		// Write permission is checked so that a denied delete is reported clearly before any
		// database change.
		if(!tempFile.canWrite())
		{
			throw new IOException("Can't write Temp file [" + tempFile + "] (key=" + handbookFileTemp.getTempKey() + ")");
		}
		// Delete temp file
		boolean success = tempFile.delete();
		if(!success)
		{
			throw new IOException("Cannot delete Temp file [" + tempFile + "]");
		}
		logger.info(String.format("Deleted %s", tempFile.toString()));

		// Delete db entry
		deleteDbFileInfos(tableNameTemp, tempInfos.getFileKey());
	}

	@Override
	@Transactional(readOnly = true)
	public InputStream download(ID handbookFileId) throws IOException, HandbookFileNotFoundException
	{
		// Resolves the active version first; that version is then mapped to a final key in the
		// private overload.
		int activeVersionId = getActiveVersionId(handbookFileId);
		return download(activeVersionId, handbookFileId);
	}

	private InputStream download(int versionId, ID handbookFileId) throws IOException, HandbookFileNotFoundException
	{
		int fileKey = getFileKey(versionId, handbookFileId);
		// Load file info from db
		DbFileInfos infos = loadDBFileInfos(tableNameFinal, fileKey);
		boolean useGzipCompression = useGZipCompression(handbookFileId);
		return downloadImpl(storeFinalRootFolder, infos, useGzipCompression);
	}

	/**
	 * Dispatches on the runtime type. A temp handle reads from the temp root and table, and a
	 * stored handle reads its exact final key. Any other HandbookFile falls back to the id's
	 * active version.
	 */
	@Override
	@Transactional(readOnly = true)
	public InputStream download(final HandbookFile<ID> handbookFile) throws IOException, HandbookFileNotFoundException
	{
		// Identify store root and db table
		boolean useGzipCompression = useGZipCompression(handbookFile.getFileId());
		if(handbookFile instanceof HandbookFileTemp)
		{
			HandbookFileTemp<ID> temp = (HandbookFileTemp<ID>) handbookFile;
			int tempKey = temp.getTempKey();
			// Load file info from db
			DbFileInfos infos = loadDBFileInfos(tableNameTemp, tempKey);
			return downloadImpl(storeTempRootFolder, infos, useGzipCompression);
		}
		else if(handbookFile instanceof HandbookFileStored)
		{
			HandbookFileStored<ID> stored = (HandbookFileStored<ID>) handbookFile;
			int fileKey = stored.getFileKey();
			// Load file info from db
			DbFileInfos infos = loadDBFileInfos(tableNameFinal, fileKey);
			return downloadImpl(storeFinalRootFolder, infos, useGzipCompression);
		}
		else
		{
			// Use FinalVersion
			return download(handbookFile.getFileId());
		}
	}

	/**
	 * Both separators are mapped to the platform one, so a path saved as "a/b.dat" or "a\\b.dat"
	 * resolves on either system.
	 */
	private File getFilePath(File storeRoot, String dbRelPath)
	{
		// Normalize file separator
		dbRelPath = dbRelPath.replace('/', File.separatorChar);
		dbRelPath = dbRelPath.replace('\\', File.separatorChar);
		return new File(storeRoot, dbRelPath);
	}

	private File getFilePathChecked(File storeRoot, String dbRelPath) throws HandbookFileNotFoundException
	{
		File f = getFilePath(storeRoot, dbRelPath);
		if(!f.exists())
		{
			logger.error("HandbookFile not found in store : [" + f + "]");
			throw new HandbookFileNotFoundException("File not found : " + f);
		}
		return f;
	}

	/**
	 * The caller owns the returned stream and must close it, which also closes the file.
	 */
	private InputStream downloadImpl(File storeRoot, DbFileInfos infos, boolean useGzipCompression) throws IOException, HandbookFileNotFoundException
	{
		File f = getFilePathChecked(storeRoot, infos.getPath());
		InputStream fis = Files.newInputStream(f.toPath());
		InputStream bis = new BufferedInputStream(fis, BUFFER_SIZE);
		try
		{
			// GZIPInputStream reads and checks the gzip header in its constructor, which is why it
			// can throw here.
			return (useGzipCompression) ? new GZIPInputStream(bis) : bis;
		}
		catch (IOException e)
		{
			// A bad gzip header: no stream reaches the caller, so the file is closed here
			bis.close();
			throw e;
		}
	}

	/**
	 * Returns the stored file itself, so for gzip ids the caller gets compressed bytes, not the
	 * original data.
	 */
	@Override
	@Transactional(readOnly = true)
	public File getFile(final ID handbookFileId) throws HandbookFileNotFoundException
	{
		int activeVersionId = getActiveVersionId(handbookFileId);
		int fileKey = getFileKey(activeVersionId, handbookFileId);
		// Load file info from db
		DbFileInfos infos = loadDBFileInfos(tableNameFinal, fileKey);
		return getFilePathChecked(storeFinalRootFolder, infos.getPath());
	}

	/**
	 * Picks the next free version name in the id's folder. With base "doc" and ".dat", an empty or
	 * missing folder gives "doc.dat". Only "doc.dat" present gives "doc.1.dat", and "doc.dat" plus
	 * "doc.2.dat" gives "doc.3.dat".
	 */
	private File generateUniqueFilePath(File rootFolder, ID handbookFileId)
	{
		File folder = idToFolder(rootFolder, handbookFileId);
		String baseFilename = idToFilename(handbookFileId);
		boolean useGzipCompression = useGZipCompression(handbookFileId);
		String extension = (useGzipCompression ? ".gz" : ".dat");
		VersionsFileNameFilter versionsFilter = new VersionsFileNameFilter(baseFilename, extension);
		// list returns null when the folder does not exist yet, which is handled below as no
		// versions.
		String[] presentFilenames = folder.list(versionsFilter);
		int maxVersion = -1;
		if(presentFilenames != null)
		{
			for(int i = 0; i < presentFilenames.length; ++i)
			{
				int v = versionsFilter.getVersion(presentFilenames[i]);
				if(v >= 0)
				{
					maxVersion = Math.max(maxVersion, v);
				}
			}
		}

		StringBuilder sb = new StringBuilder();
		sb.append(baseFilename);
		if(maxVersion >= 0)
		{
			sb.append('.').append(maxVersion + 1);
		}
		sb.append(extension);
		String newFilename = sb.toString();
		File result = new File(folder, newFilename);
		if(result.exists())
		{
			throw new IllegalStateException("File [" + result + "] already present!");
		}
		return result;
	}

	/**
	 * Delegates to FileToolbox with "-" and the characters space, '+', '/' and '\\'; subclasses
	 * can use it when building filenames.
	 */
	protected String safeFilename(String filename)
	{
		return FileToolbox.safeFilename(filename, "-", new char[] {' ', '+', '/', '\\'});
	}

	/**
	 * Writes through the chain os -> bos -> dos -> fos. The gzip stream, when present, compresses,
	 * bos counts, dos hashes the bytes written to disk, and fos writes the file. The input stream
	 * is read to its end but not closed here.
	 */
	private FileInfos copyAndCompressStream(final InputStream is, final File toFile, boolean useGzipCompression) throws IOException
	{
		// Ensure parent folder exists
		makeParentFolders(toFile);
		final MessageDigest mdFile;
		final MessageDigest mdData;
		long dataSize;
		long fileSize;
		try
		{
			mdFile = MessageDigest.getInstance("MD5");
			mdData = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new IOException("Cannot compute MD5", e);
		}
		// Copy input stream to file
		dataSize = 0;
		fileSize = 0;
		final long startTime = System.nanoTime();
		try(final OutputStream fos = Files.newOutputStream(toFile.toPath()); //
				final OutputStream dos = new DigestOutputStream(fos, mdFile); //
				final BytesCounterOutputStream bos = new BytesCounterOutputStream(dos); //
				final OutputStream os = (useGzipCompression ? new GZIPOutputStream(bos, BUFFER_SIZE) : bos);)
		{
			// Copy data
			{
				final byte[] buffer = new byte[BUFFER_SIZE];
				int bytesRead = -1;
				// read returns -1 only at end of stream; a read of 0 bytes just loops again.
				while((bytesRead = is.read(buffer)) >= 0)
				{
					os.write(buffer, 0, bytesRead);
					// Count flat data
					dataSize += bytesRead;
					// Compute MD5 for flat data
					mdData.update(buffer, 0, bytesRead);
				}
			} // buffer
			// Flush remaining compressed data and trailer before counting stored bytes
			if(useGzipCompression)
			{
				((GZIPOutputStream) os).finish();
			}
			fileSize = bos.getBytesWritten();
		}
		final long endTime = System.nanoTime();
		// The digests are taken after the try block has closed every stream, so mdFile has seen
		// every byte written to the file.
		final byte[] fileMD5 = mdFile.digest();
		final byte[] dataMD5 = mdData.digest();
		// Throughput in MiB per second of uncompressed data; 10 MiB copied in 2 seconds logs
		// 5.000.
		final double rate = ((double) dataSize / (1024.0 * 1024)) / (((double) (endTime - startTime)) / 1000000000.0);
		if(useGzipCompression)
		{
			// The uncompressed size divided by the stored size; 1,000,000 bytes stored as 250,000
			// logs 4.0.
			double ratio = (double) dataSize / fileSize;
			logger.info(String.format("Stored %s (flat=%s, compressed=%s, ratio=%1.1f @%1.3f MB/s)", //
					toFile.toString(), //
					BytesToolbox.formatBytesCount(dataSize), //
					BytesToolbox.formatBytesCount(fileSize), //
					ratio, rate));
		}
		else
		{
			logger.info(String.format("Stored %s (flat=%s @%1.3f MB/s)", //
					toFile.toString(), //
					BytesToolbox.formatBytesCount(dataSize), //
					rate));
		}
		return new FileInfos(fileSize, fileMD5, dataSize, dataMD5);
	}

	/**
	 * mkdirs creates any missing ancestors too; a false result means no folder was made, so an
	 * IOException is thrown.
	 */
	private void makeParentFolders(File file) throws IOException
	{
		File parentFolder = file.getParentFile();
		if(!parentFolder.exists())
		{
			boolean success = parentFolder.mkdirs();
			if(!success)
			{
				throw new IOException("Cannot create folder [" + parentFolder + "]");
			}
			logger.info(String.format("Created %s", parentFolder.getAbsolutePath()));
		}
	}

	/**
	 * Spring's queryForObject throws when the key matches no row or more than one, so a missing
	 * temp or final key ends the call with an exception.
	 */
	private DbFileInfos loadDBFileInfos(final String table, final int fileKey)
	{
		String sql = "SELECT file_path, file_size, file_md5, data_size, data_md5, upload_date FROM " + table + " WHERE file_key=?";
		return jdbcTemplate.queryForObject(sql, new Object[] {fileKey}, new RowMapper<DbFileInfos>()
		{
			@Override
			public DbFileInfos mapRow(ResultSet rs, int rowNum) throws SQLException
			{
				// The column index follows the SELECT list order, so the two must change together.
				int c = 1;
				String path = rs.getString(c++);
				long fileSize = rs.getLong(c++);
				String fileMD5Str = rs.getString(c++);
				long dataSize = rs.getLong(c++);
				String dataMD5Str = rs.getString(c++);
				Date uploadDate = rs.getTimestamp(c++);
				return new DbFileInfos(fileKey, path, fileSize, fileMD5Str, dataSize, dataMD5Str, uploadDate);
			}
		});
	}

	/**
	 * Exactly one inserted row is required; any other count raises a runtime exception, which
	 * rolls back the surrounding transaction.
	 */
	private void storeDbFileInfos(final String table, final DbFileInfos infos)
	{
		String sqlInsert = "INSERT INTO " + table + " (file_key, file_path, file_size, file_md5, data_size, data_md5, upload_date) VALUES (?, ?, ?, ?, ?, ?, ?)";
		int nbRowsUpdated = jdbcTemplate.update(sqlInsert, //
				new Object[] { //
						infos.getFileKey(), //
						infos.getPath(), //
						infos.getFileSize(), //
						infos.getFileMD5String(), //
						infos.getDataSize(), //
						infos.getDataMD5String(), //
						infos.getUploadDate()//
				});
		if(nbRowsUpdated != 1)
		{
			throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sqlInsert, 1, nbRowsUpdated);
		}
	}

	/**
	 * Deleting a key that has no row counts zero rows and throws, so cancelling or confirming the
	 * same temp key twice fails.
	 */
	private void deleteDbFileInfos(final String table, final int fileKey)
	{
		String sqlDelete = "DELETE FROM " + table + " WHERE file_key=?";
		int nbRowsUpdated = jdbcTemplate.update(sqlDelete,
				new Object[] { //
						fileKey//
				});
		if(nbRowsUpdated != 1)
		{
			throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sqlDelete, 1, nbRowsUpdated);
		}
	}
}
