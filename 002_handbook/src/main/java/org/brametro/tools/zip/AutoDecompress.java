package org.brametro.tools.zip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

/**
 * Opens a stream that is GZIP-decompressed when its first bytes are the GZIP magic number, and
 * read as is otherwise.
 */
public class AutoDecompress {

	private static final int GZIP_MAGIC_0 = 0x1f;
	private static final int GZIP_MAGIC_1 = 0x8b;

	private final InputStream inputStream;

	private AutoDecompress(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * The caller must close {@link #getInputStream()}.
	 */
	public static AutoDecompress fromFile(File file, int bufferSize) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(Files.newInputStream(file.toPath()), bufferSize);
		try {
			bis.mark(2);
			int b0 = bis.read();
			int b1 = bis.read();
			bis.reset();
			if (b0 == GZIP_MAGIC_0 && b1 == GZIP_MAGIC_1)
				return new AutoDecompress(new GZIPInputStream(bis, bufferSize));
			return new AutoDecompress(bis);
		} catch (IOException e) {
			bis.close();
			throw e;
		}
	}

	public InputStream getInputStream() {
		return inputStream;
	}
}
