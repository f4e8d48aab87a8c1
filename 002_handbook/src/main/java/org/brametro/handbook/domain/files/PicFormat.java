package org.brametro.handbook.domain.files;

import java.io.File;

import org.brametro.tools.FileToolbox;

public enum PicFormat implements HandbookFileType
{
	PNG("png", "image/png"),
	JPG("jpg", "image/jpeg");

	private final String extension;
	private final String mime;

	//==================================================================================================================
	//                                 PicFormat
	//==================================================================================================================

	PicFormat(String extension, String mime)
	{
		this.extension = extension;
		this.mime = mime;
	}

	/**
	 * Standard extension corresponding to the format.<br>
	 * Standard file extension representing the format on disk.<br>
	 * Represented as a lower-case string without any leading dot
	 *
	 * @return file extension
	 */
	public String getExtension()
	{
		return extension;
	}

	/**
	 * @return MIME of the type (for HTTP)
	 */
	public String getMIME()
	{
		return mime;
	}

	/**
	 * @return Null iff unrecognized extension
	 */
	public static PicFormat fromExtension(File f)
	{
		final String ext = FileToolbox.getFileExtension(f).toLowerCase();
		return fromExtensionImpl(ext);
	}

	/**
	 * @return Null iff unrecognized extension
	 */
	public static PicFormat fromExtension(String filename)
	{
		final String ext = FileToolbox.getFileExtension(filename).toLowerCase();
		return fromExtensionImpl(ext);
	}

	private static PicFormat fromExtensionImpl(final String ext)
	{
		if ("png".equals(ext))
		{
			return PNG;
		}
		else if ("jpg".equals(ext) || "jpeg".equals(ext))
		{
			return JPG;
		}
		else
		{
			return null;
		}
	}
}
