/*
 * Sets up the base notification service from a Properties object: a JavaMailSender for the
 * configured SMTP host and port, a password-reset message and an account-disabled message that
 * share one sender address, and then turns sending on.
 */
package org.brametro.handbook.cases;

import java.util.Properties;

import org.brametro.handbook.service.impl.mail.HandbookNotificationServiceBase;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Sends the password mails of the cases handbook through the SMTP server that the settings name
 * (<code>mail.smtp.host</code>, <code>mail.smtp.port</code>, sender <code>mail.from</code>).
 */
public class CasesNotificationService extends HandbookNotificationServiceBase
{
	public CasesNotificationService(Properties settings)
	{
		JavaMailSenderImpl sender = new JavaMailSenderImpl();
		// Missing keys fall back to localhost and port 25.
		sender.setHost(settings.getProperty("mail.smtp.host", "localhost"));
		// A non-numeric port makes the constructor throw NumberFormatException.
		sender.setPort(Integer.parseInt(settings.getProperty("mail.smtp.port", "25")));
		setMailSender(sender);

		String from = settings.getProperty("mail.from", "handbook@localhost");

		SimpleMailMessage token = new SimpleMailMessage();
		token.setFrom(from);
		token.setSubject("Cases Handbook: reset your password");
		// The percent-delimited placeholders are left in the text as they are; they are not filled
		// here.
		token.setText("Dear %FIRST_NAME% %LAST_NAME%,\n\n"
				+ "To set a new password for your Cases Handbook account, open this link within one hour:\n"
				+ "%RESET_PASSWORD_LINK%\n\n"
				+ "If you did not ask for it, ignore this mail.\n");
		setPasswordResetTokenMessage(token);

		SimpleMailMessage disabled = new SimpleMailMessage();
		disabled.setFrom(from);
		disabled.setSubject("Cases Handbook: account disabled");
		disabled.setText("Dear %FIRST_NAME% %LAST_NAME%,\n\n"
				+ "A new password was asked for your Cases Handbook account, but the account is disabled.\n"
				+ "Ask the handbook administrators to reopen it.\n");
		setPasswordResetAccountDisabledMessage(disabled);

		// Enabled only after the sender and both messages are in place.
		setEnabled(true);
	}
}
