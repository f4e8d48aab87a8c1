/*
 * Wraps a stream and keeps a running total of the bytes that reads and skips move past, readable
 * at any time through getBytesRead.
 */
package org.brametro.tools.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read (or skipped) through it.
 */
public class BytesCounterInputStream extends FilterInputStream {

	private long bytesRead;

	public BytesCounterInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		// -1 marks end of stream and is not counted.
		if (b >= 0)
			bytesRead++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n > 0)
			bytesRead += n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		// Skipped bytes count too, since the position moves past them.
		long skipped = super.skip(n);
		bytesRead += skipped;
		return skipped;
	}

	public long getBytesRead() {
		return bytesRead;
	}
}
