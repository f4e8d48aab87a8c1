/*
 * Stateless file type exposed through the shared INSTANCE. The private constructor keeps other
 * code from creating more instances.
 */
package org.brametro.handbook.domain.files;

import org.brametro.handbook.HandbookSerialVersionUID;

public class HandbookFileTypeVoid implements HandbookFileType
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	public static final HandbookFileTypeVoid INSTANCE = new HandbookFileTypeVoid();

	private HandbookFileTypeVoid()
	{
	}
}
