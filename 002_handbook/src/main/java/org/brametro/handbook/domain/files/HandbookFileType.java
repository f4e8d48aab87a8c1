/*
 * Serializable marker interface for Handbook file kinds. It shares the project's common
 * serialVersionUID.
 */
package org.brametro.handbook.domain.files;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;

public interface HandbookFileType extends Serializable
{
	long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
}
