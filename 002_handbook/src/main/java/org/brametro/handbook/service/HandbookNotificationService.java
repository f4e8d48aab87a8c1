package org.brametro.handbook.service;

import org.brametro.handbook.domain.User;

/**
 * The services to send notifications to users (outside the application e.g. via mail)
 */
public interface HandbookNotificationService
{
	/**
	 * Sends password reset token to user via email
	 */
	void sendPasswordResetToken(User user, String token);

	/**
	 * Sends information about expired password.
	 */
	void sendPasswordResetAccountDisabled(User user);

}
