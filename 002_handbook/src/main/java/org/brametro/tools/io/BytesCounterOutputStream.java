/*
 * Wraps a stream and totals the bytes written.
 */
package org.brametro.tools.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it.
 */
public class BytesCounterOutputStream extends FilterOutputStream {

	private long bytesWritten;

	public BytesCounterOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		bytesWritten++;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Writes to out directly. FilterOutputStream's array write would call write(int) per byte
		// and count each byte twice.
		out.write(b, off, len);
		bytesWritten += len;
	}

	public long getBytesWritten() {
		return bytesWritten;
	}
}
