package org.brametro.tools.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoDecompressTest {

	@Test
	void readsGzipAndPlainFilesAlike(@TempDir Path dir) throws Exception {
		byte[] data = "\u001f plain text starting like a gzip header".getBytes(StandardCharsets.ISO_8859_1);
		File plain = dir.resolve("plain.bin").toFile();
		Files.write(plain.toPath(), data);
		File gz = dir.resolve("data.gz").toFile();
		try (OutputStream os = new GZIPOutputStream(Files.newOutputStream(gz.toPath()))) {
			os.write(data);
		}
		File empty = dir.resolve("empty").toFile();
		Files.write(empty.toPath(), new byte[0]);
		for (File f : new File[] { plain, gz }) {
			try (InputStream is = AutoDecompress.fromFile(f, 8).getInputStream()) {
				assertEquals(new String(data, StandardCharsets.ISO_8859_1),
						new String(is.readAllBytes(), StandardCharsets.ISO_8859_1));
			}
		}
		try (InputStream is = AutoDecompress.fromFile(empty, 8).getInputStream()) {
			assertEquals(0, is.readAllBytes().length);
		}
	}
}
