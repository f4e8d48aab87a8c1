package org.brametro.spring.web;

/**
 * The current user is not allowed to perform the requested action (HTTP 401 on the web side).
 */
public class UnauthorizedException extends RuntimeException {

	public static final long serialVersionUID = 3048450144849904170L;

	public UnauthorizedException(String message) {
		super(message);
	}
}
