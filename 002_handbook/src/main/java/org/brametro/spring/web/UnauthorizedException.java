package org.brametro.spring.web;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * The current user is not allowed to perform the requested action (HTTP 401 on the web side).
 */
public class UnauthorizedException extends RuntimeException {

	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	public UnauthorizedException(String message) {
		super(message);
	}
}
